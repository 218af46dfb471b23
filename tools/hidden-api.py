#!/usr/bin/env python3
"""android-all holds the framework's hidden methods too; Context.getUser() (hidden, returns UserHandle)
clashes with CGApplication.getUser(). Before compiling, copies of Context and ContextWrapper without
that method go first on the class path (target/classes); after compiling they are removed again, so
tests run against the real classes. Usage: hidden-api.py strip | clean"""
import glob, os, struct, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
CLASSES = ('android/content/Context.class', 'android/content/ContextWrapper.class')
HIDDEN = ('getUser', '()Landroid/os/UserHandle;')


def strip(data, name, desc):
    pos, i = 10, 1
    count = struct.unpack('>H', data[8:10])[0]
    utf8 = {}
    while i < count:
        tag = data[pos]
        if tag == 1:
            ln = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            utf8[i] = data[pos + 3:pos + 3 + ln].decode('utf-8', 'replace')
            pos += 3 + ln
        elif tag in (3, 4, 9, 10, 11, 12, 17, 18):
            pos += 5
        elif tag in (5, 6):
            pos += 9
            i += 1
        elif tag in (7, 8, 16, 19, 20):
            pos += 3
        elif tag == 15:
            pos += 4
        else:
            raise ValueError('constant tag %d' % tag)
        i += 1
    pos += 6
    pos += 2 + 2 * struct.unpack('>H', data[pos:pos + 2])[0]

    def members(pos):
        spans = []
        for _ in range(struct.unpack('>H', data[pos:pos + 2])[0]):
            start = pos + 2 if not spans else spans[-1][1]
            p = start
            ni, di, ac = struct.unpack('>HHH', data[p + 2:p + 8])
            p += 8
            for _ in range(ac):
                p += 6 + struct.unpack('>I', data[p + 2:p + 6])[0]
            spans.append((start, p, utf8[ni], utf8[di]))
        return (spans[-1][1] if spans else pos + 2), spans

    pos, _ = members(pos)
    start = pos
    pos, spans = members(pos)
    keep = [s for s in spans if (s[2], s[3]) != (name, desc)]
    return data[:start] + struct.pack('>H', len(keep)) + b''.join(data[a:b] for a, b, _, _ in keep) + data[pos:]


if sys.argv[1] == 'strip':
    repo = os.environ.get('MAVEN_REPO', os.path.expanduser('~/.m2/repository'))
    jar = glob.glob(repo + '/org/robolectric/android-all/15-robolectric-14663667-2/android-all-*.jar')[0]
    with zipfile.ZipFile(jar) as z:
        for cls in CLASSES:
            path = os.path.join(root, 'target/classes', cls)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            open(path, 'wb').write(strip(z.read(cls), *HIDDEN))
else:
    for cls in CLASSES:
        path = os.path.join(root, 'target/classes', cls)
        if os.path.exists(path):
            os.remove(path)
