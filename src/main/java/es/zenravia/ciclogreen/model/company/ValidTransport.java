/*
 * Records which transport modes a company accepts, one boolean per mode, and maps a requested
 * integer transport code to an accepted one. Flags are set from a JSON array of mode labels or
 * identifier strings, or restored from a Parcel, and the class exposes no setters.
 * resolveTransport is the central check: it keeps a code whose flag is set and otherwise falls
 * back to firstValidTransport. isSportEnabled and its one-line wrappers are built on top of it.
 * The Parcel write and read order of the fifteen flags must stay identical.
 */
package es.zenravia.ciclogreen.model.company;

import android.os.Parcel;
import android.os.Parcelable;

import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.logging.Logger;

import org.json.JSONArray;

public class ValidTransport implements Parcelable {
    //This object contain the transport modes accepted by the Saas companies

    private static String TAG = ValidTransport.class.toString();
    private boolean walking;
    private boolean running;
    private boolean cycling;
    private boolean skating;
    private boolean electricScooter;
    private boolean electricBike;
    private boolean electricMotorcycle;
    private boolean electricCar;
    private boolean busRide;
    private boolean trainRide;
    private boolean subwayRide;
    private boolean shareRide;
    private boolean hybridCar;
    private boolean car;
    private boolean multifamily;

    /**
     * Leaves every flag false, so resolveTransport returns 0 for any input.
     */
    public ValidTransport() {


    }


    //Returns the type code of the first accepted transport mode, walking (0) if none
    private int firstValidTransport() {

        // The checks run in a fixed priority that is not numeric order: cycling is tried before
        // walking, and subway (12) before train (11). With walking and cycling both set, the
        // result is 2.
        if (this.isCycling())
            return 2;

        if (this.isWalking())
            return 0;

        if (this.isRunning())
            return 1;

        if (this.isSkating())
            return 3;

        if (this.isElectricScooter())
            return 6;

        if (this.isElectricBike())
            return 7;


        if (this.isElectricMotorcycle())
            return 8;

        if (this.isElectricCar())
            return 9;

        if (this.isBusRide())
            return 10;

        if (this.isSubwayRide())
            return 12;

        if (this.isTrainRide())
            return 11;

        if (this.isShareRide())
            return 5;


        if (this.isHybridCar())
            return 14;

        if (this.isCar())
            return 15;

        if (this.isMultifamily())
            return 16;

        // Reached only when no flag is set.
        return 0;
    }

    /**
     * Returns transportType unchanged when the flag its case reads is set, and otherwise the first
     * accepted code. Codes with no case, such as 4, 13 or a negative number, leave isValid false
     * and always fall back. With only cycling and bus set, resolveTransport(10) returns 10, while
     * resolveTransport(15) finds car unset and returns 2.
     */
    public int resolveTransport(int transportType) {
        boolean isValid = false;
        switch (transportType) {
            case 0:
                isValid = this.isWalking();
                break;
            case 2:
                isValid = this.isCycling();
                break;
            case 1:
                isValid = this.isRunning();
                break;
            case 10:
                isValid = this.isBusRide();
                break;
            case 15:
                isValid = this.isCar();
                break;
            case 7:
                isValid = this.isElectricBike();
                break;
            case 9:
                isValid = this.isElectricCar();
                break;
            case 8:
                isValid = this.isElectricMotorcycle();
                break;
            case 6:
                isValid = this.isElectricScooter();
                break;
            case 14:
                isValid = this.isHybridCar();
                break;
            case 16:
                isValid = this.isMultifamily();
                break;
            case 5:
                isValid = this.isShareRide();
                break;
            case 3:
                isValid = this.isSkating();
                break;
            case 12:
                isValid = this.isSubwayRide();
                break;
            case 11:
                isValid = this.isTrainRide();
                break;
        }

        if (isValid == false)
            return this.firstValidTransport();




        return transportType;
    }

    public boolean isBusRide() {
        return busRide;
    }

    public boolean isCar() {
        return car;
    }

    public boolean isCycling() {
        return cycling;
    }

    public boolean isElectricBike() {
        return electricBike;
    }

    public boolean isElectricCar() {
        return electricCar;
    }

    public boolean isElectricMotorcycle() {
        return electricMotorcycle;
    }

    public boolean isElectricScooter() {
        return electricScooter;
    }

    public boolean isHybridCar() {
        return hybridCar;
    }

    public boolean isMultifamily() {
        return multifamily;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isShareRide() {
        return shareRide;
    }

    public boolean isSkating() {
        return skating;
    }

    public boolean isSubwayRide() {
        return subwayRide;
    }

    public boolean isTrainRide() {
        return trainRide;
    }

    public boolean isWalking() {
        return walking;
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as a full int, 1 or 0, in field declaration order. The Parcel
        // constructor reads them back in exactly this order, so a new mode must go at the same
        // position in both.
        dest.writeInt(this.walking ? 1 : 0);
        dest.writeInt(this.running ? 1 : 0);
        dest.writeInt(this.cycling ? 1 : 0);
        dest.writeInt(this.skating ? 1 : 0);
        dest.writeInt(this.electricScooter ? 1 : 0);
        dest.writeInt(this.electricBike ? 1 : 0);
        dest.writeInt(this.electricMotorcycle ? 1 : 0);
        dest.writeInt(this.electricCar ? 1 : 0);
        dest.writeInt(this.busRide ? 1 : 0);
        dest.writeInt(this.trainRide ? 1 : 0);
        dest.writeInt(this.subwayRide ? 1 : 0);
        dest.writeInt(this.shareRide ? 1 : 0);
        dest.writeInt(this.hybridCar ? 1 : 0);
        dest.writeInt(this.car ? 1 : 0);
        dest.writeInt(this.multifamily ? 1 : 0);
    }

    /**
     * Starts from all flags false and turns on one flag per recognised array element, so a mode
     * absent from the array stays disabled.
     */
    public ValidTransport(JSONArray arrayTransport) {

        try {

            //Transport modes
            int lengthTransport = arrayTransport.length();
            for (int i = 0; i < lengthTransport; i++) {
                // Each element is cast to String, so a number or JSON null throws. The catch logs
                // it, keeps the flags set by earlier elements and skips later ones. Each mode
                // matches either its English label or one fixed identifier string. Unmatched
                // values fall to default and are ignored, and a repeated value just sets the same
                // flag again.
                switch ((String) arrayTransport.get(i)) {
                    case "Walking":
                    case "e09d610a-d165-4dd8-ba1b-ecf3d9937917":
                        this.walking = true;
                        break;
                    case "Running":
                    case "8287ad69-976d-4432-b24d-945993c938c8":
                        this.running = true;
                        break;
                    case "Cycling":
                    case "792a54b7-abc0-4364-851a-3553258300dd":
                        this.cycling = true;
                        break;
                    case "Skating":
                    case "9bcf8976-4df3-443b-b2d1-b655db75c972":
                        this.skating = true;
                        break;
                    case "Electric Scooter":
                    case "0a7c506e-ceb5-4768-8657-93d984990979":
                        this.electricScooter = true;
                        break;
                    case "Electric Bike":
                    case "494bf222-27a8-4417-b3a1-7dffda1a3bd9":
                        this.electricBike = true;
                        break;
                    case "Electric Motorcycle":
                    case "80669e5b-07b2-47c5-b054-4735ed995545":
                        this.electricMotorcycle = true;
                        break;
                    case "Electric Car":
                    case "9399aca7-2f45-4b18-a14b-14c7e319c0fa":
                        this.electricCar = true;
                        break;
                    case "Bus Ride":
                    case "3259878f-19b6-4ced-9319-002685312bf3":
                        this.busRide = true;
                        break;
                    case "Subway Ride":
                    case "04c9ab3d-a713-4e73-ae75-50fbdd4a1791":
                        this.subwayRide = true;
                        break;

                    case "Train Ride":
                    case "94ad1cc6-6fe9-4195-b88f-94bf9d4f5b07":
                        this.trainRide = true;
                        break;
                    case "Share Ride":
                    case "d960d630-7034-49e4-98e6-cde8e643bdc5":
                        this.shareRide = true;
                        break;
                    case "Hybrid Car":
                    case "d1bad9ef-7b55-4f73-8c53-f246da4899a4":
                        this.hybridCar = true;
                        break;
                    case "Car":
                    case "dd0b4eda-1c4a-43eb-82d2-6e097d68d938":
                        this.car = true;
                        break;
                    case "Multifamily":
                    case "b86c5d83-b67d-4661-99cd-cb74c4b4e8ac":
                        this.multifamily = true;
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {

            Logger.error(TAG, "Error parsing CGCompanySaasValidTransport: " + ex.getMessage());
            ErrorLogger.logException(ex);
        }


    }

    protected ValidTransport(Parcel in) {
        // Any int other than 1 reads as false, which matches the 1 or 0 that writeToParcel
        // produces.
        this.walking = in.readInt() == 1;
        this.running = in.readInt() == 1;
        this.cycling = in.readInt() == 1;
        this.skating = in.readInt() == 1;
        this.electricScooter = in.readInt() == 1;
        this.electricBike = in.readInt() == 1;
        this.electricMotorcycle = in.readInt() == 1;
        this.electricCar = in.readInt() == 1;
        this.busRide = in.readInt() == 1;
        this.trainRide = in.readInt() == 1;
        this.subwayRide = in.readInt() == 1;
        this.shareRide = in.readInt() == 1;
        this.hybridCar = in.readInt() == 1;
        this.car = in.readInt() == 1;
        this.multifamily = in.readInt() == 1;
    }

    /**
     * Android reads this static field to rebuild a ValidTransport from a Parcel through the
     * protected constructor above.
     */
    public static final Parcelable.Creator<ValidTransport> CREATOR = new Parcelable.Creator<ValidTransport>() {
        @Override
        public ValidTransport createFromParcel(Parcel source) {
            return new ValidTransport(source);
        }

        @Override
        public ValidTransport[] newArray(int size) {
            return new ValidTransport[size];
        }
    };

    /**
     * Returns the same result as resolveTransport for every input.
     */
    public int resolveMethod(int transportType) {
        return resolveTransport(transportType);
    }

    /* Whether the sport with this id (ids as in CycleLabels) is accepted */
    public boolean isSportEnabled(int id) {
        // True only when resolveTransport keeps id unchanged. The extra walking test covers code
        // 0: with no flag set, firstValidTransport also returns 0, so resolveTransport(0) equals 0
        // even though walking is off. Since the fallback always lands on a code whose flag is set,
        // no other code can pass without its own flag.
        return resolveTransport(id) == id && (id != 0 || walking);
    }

    /**
     * Each wrapper passes a fixed code to isSportEnabled, and the flag consulted is whichever one
     * resolveTransport's case for that code reads. For example, isCyclingEnabled passes 2, which
     * reads cycling.
     */
    public boolean isWalkingEnabled() { return isSportEnabled(0); }
    public boolean isCarEnabled() { return isSportEnabled(1); }
    public boolean isCyclingEnabled() { return isSportEnabled(2); }
    public boolean isTrainEnabled() { return isSportEnabled(3); }
    public boolean isAllSportsEnabled() { return isSportEnabled(5); }
    public boolean isBusEnabled() { return isSportEnabled(6); }
    public boolean isEbikeEnabled() { return isSportEnabled(7); }
    public boolean isScooterEnabled() { return isSportEnabled(8); }
    public boolean isEscooterEnabled() { return isSportEnabled(9); }
    public boolean isRollerskatesEnabled() { return isSportEnabled(10); }
    public boolean isSkateboardEnabled() { return isSportEnabled(11); }
    public boolean isPublicBikeEnabled() { return isSportEnabled(12); }
    public boolean isMotorbikeEnabled() { return isSportEnabled(14); }
    public boolean isCustomSportEnabled() { return isSportEnabled(15); }
    public boolean isPublicScooterEnabled() { return isSportEnabled(16); }
}
