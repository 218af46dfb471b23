#!/usr/bin/env python3
"""Makes R and the resource package with Debian's aapt from src/main/res and the libraries' AARs,
unpacks the AARs' classes into target/classes, and writes Robolectric's test_config.properties."""
import glob, os, re, subprocess, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
T, GEN = 'target', 'target/generated-sources/r'
for d in (GEN, T + '/classes', T + '/test-classes/com/android/tools', T + '/aar'):
    os.makedirs(d, exist_ok=True)


def unzip(src, dest, skip_meta=False):
    with zipfile.ZipFile(src) as z:
        for n in z.namelist():
            if not (skip_meta and n.startswith('META-INF/')):
                z.extract(n, dest)


def patch_res(res):
    """aapt v1 does not read some aapt2 syntax of newer AARs: rewrite it to the v1 form."""
    for path in glob.glob(res + '/*/*.xml'):
        text = open(path, encoding='utf-8').read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', new)
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
        new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', new)
        new = re.sub(r'<macro[^>]*>.*?</macro>', '', new, flags=re.S)
        new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', new)
        if '/layout' in path:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


libs = []
for aar in sorted(glob.glob(T + '/aars/*.aar')):
    d = T + '/aar/' + os.path.basename(aar)[:-4]
    if not os.path.isdir(d):
        unzip(aar, d)
        if os.path.isdir(d + '/res'):
            patch_res(d + '/res')
    for jar in [d + '/classes.jar'] + glob.glob(d + '/libs/*.jar'):
        if os.path.exists(jar):
            unzip(jar, T + '/classes', True)
    package = re.search(r'package="([^"]+)"', open(d + '/AndroidManifest.xml').read()).group(1)
    libs.append((d, package))

cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
       '-I', FRAMEWORK, '-S', 'src/main/res']
for d, _ in libs:
    if os.path.isdir(d + '/res') and os.listdir(d + '/res'):
        cmd += ['-S', d + '/res']
if os.path.isdir('src/main/assets'):
    cmd += ['-A', 'src/main/assets']
cmd += ['-J', GEN, '--output-text-symbols', T, '-F', T + '/resources.ap_']
subprocess.run(cmd, check=True)

# Each library's R holds the library's own names with the app's values.
values = {}
for line in open(T + '/R.txt'):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    values[(typ, name)] = (kind, value)
for d, package in libs:
    if not os.path.exists(d + '/R.txt') or package == 'es.zenravia.ciclogreen':
        continue
    types = {}
    for line in open(d + '/R.txt'):
        parts = line.split(' ', 3)
        if len(parts) == 4 and (parts[1], parts[2]) in values:
            types.setdefault(parts[1], []).append(parts[2])
    out = ['package %s;' % package, 'public final class R {']
    for typ, names in sorted(types.items()):
        out.append('  public static final class %s {' % typ)
        for name in sorted(set(names)):
            kind, value = values[(typ, name)]
            out.append('    public static %s %s = %s;' % (kind, name, value))
        out.append('  }')
    out.append('}')
    os.makedirs(GEN + '/' + package.replace('.', '/'), exist_ok=True)
    open(GEN + '/' + package.replace('.', '/') + '/R.java', 'w').write('\n'.join(out) + '\n')

with open(T + '/test-classes/com/android/tools/test_config.properties', 'w') as f:
    f.write('android_merged_manifest=%s/src/main/AndroidManifest.xml\n' % root)
    f.write('android_resource_apk=%s/%s/resources.ap_\n' % (root, T))
    f.write('android_custom_package=es.zenravia.ciclogreen\n')
