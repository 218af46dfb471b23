package es.zenravia.ciclogreen.helpers;

import java.util.Arrays;
import java.util.List;

import es.zenravia.ciclogreen.model.activity.ActivityType;

/**
 * Module with math functions for Sport activities.
 */
public class SportMath {
	/**
	 * Get a number of points depending on sport and kilometers.
	 *
	 * @param sportId   Sport id.
	 * @param kilometers Number of kilometers.
	 * @return Number of points.
	 */
	public static int getPoints(int sportId, float kilometers) {
		// Remote work skips the distance rules and the multiplier. The kilometers value is
		// converted to whole meters, for example 1.5 km becomes 1500.
		if (sportId == 13) {
			// Remote work: points are computed from the distance in meters.
			return DrawableUtils.getRemoteWorkPoints(((int) (1000 * kilometers)));
		}

		int actitemId = ActiveItemLookup.getActiveItemId();
		int reg = computeUnits(sportId, kilometers);

		// The units from computeUnits are scaled by the value from ActiveItemLookup, so a zero
		// result always gives zero points.
		return reg * actitemId;
	}

	/**
	 * Get the number of units based on distance.
	 *
	 * @param sSportId  Sport id.
	 * @param kilometers Distance traveled.
	 * @return Number of units.
	 */
	public static int computeUnits(int sSportId, float kilometers) {
		int regulator = 0;
		int sportId = 0;
		double kmt;
		// If sport id is not set.
		if (sSportId == -1) {
			sportId = 0;
		}
		else {
			sportId = sSportId;
		}

		kmt = (double) kilometers;

		// Initial distance constraints to forget short distances.
		if (kmt < 0.1 || sportId == 15) {
			regulator = 0;
		}
		else if (kilometers < 1 && sportId != 5 && sportId != 14 && sportId != 16) {
			regulator = 1;
			switch (sportId) {
				case 0:
					if (kmt >= 0.75) {
						regulator = 4;
					}
					else if (kmt >= 0.50) {
						regulator = 3;
					}
					else if (kmt >= 0.25) {
						regulator = 2;
					}
					break;
				case 1:
					if (kmt >= 0.5) {
						regulator = 2;
					}
					break;
				case 2:
					if (kmt >= 0.5) {
						regulator = 2;
					}
					break;
				case 3:
					if (kmt >= 0.66) {
						regulator = 3;
					}
					else if (kmt >= 0.33) {
						regulator = 2;
					}
					break;
				case 6:
				case 7:
				case 8:
				case 10:
				case 11:
				case 12:
					break;
				// Sports not listed here, such as 4, 9, 13 and 15, get no units under 1 km.
				default:
					regulator = 0;
					break;
			}
		}
		// Filter not accepted distances.
		else if (kilometers < 4 && (sportId == 5 || sportId == 14 || sportId == 16)) {
			if (kmt >= 0.2) {
				regulator = 1;
			}
		}
		else if (kilometers < 5 && sportId == 9) {
			if (kmt >= 2.5) {
				regulator = 1;
			}
		}
		else {
			// Math.round on a float returns an int. For example, bike at 3.3 km gives 3.3/0.5 =
			// 6.6, which rounds to 7.
			regulator = Math.round(kilometers / getDivisor(sportId));
		}

		return regulator;
	}

	/**
	 * Get Sport flags from activity type list.
	 *
	 * @param activityTypeList List of activity types.
	 * @return Sport flags.
	 */
	public static boolean[] getSportFlags(List<ActivityType> activityTypeList) {
		// Indices here do not match sport ids: cycling is 3 here but 2 as a sport id. Index 12 is
		// shared by Multifamily, Hybrid Car and Car.
		boolean[] sportFlags = new boolean[14];
		Arrays.fill(sportFlags, false);

		for (ActivityType type : activityTypeList) {
			String typeLabel = type.getName();
			// A null name throws. Unknown names leave every flag false.
			switch (typeLabel) {
				case "Walking":
					sportFlags[0] = true;
					break;
				case "Running":
					sportFlags[1] = true;
					break;
				case "Skating":
					sportFlags[2] = true;
					break;
				case "Cycling":
					sportFlags[3] = true;
					break;
				case "Train Ride":
					sportFlags[5] = true;
					break;
				case "Share Ride":
					sportFlags[7] = true;
					break;
				case "Subway Ride":
					sportFlags[6] = true;
					break;
				case "Bus Ride":
					sportFlags[4] = true;
					break;
				case "Electric Scooter":
					sportFlags[8] = true;
					break;
				case "Electric Motorcycle":
					sportFlags[10] = true;
					break;
				case "Electric Car":
					sportFlags[11] = true;
					break;
				case "remote":
					sportFlags[13] = true;
					break;
				case "Electric Bike":
					sportFlags[9] = true;
					break;
				case "Multifamily":
					sportFlags[12] = true;
					break;
				case "Hybrid Car":
					sportFlags[12] = true;
					break;
				case "Car":
					sportFlags[12] = true;
					break;
			}
		}
		return  sportFlags;
	}

	/**
	 * Get sport ID from Activity type.
	 *
	 * @param type Type name.
	 * @return Sport ID.
	 */
	public static int getSportIdFromType(String type) {
		switch (type) {
			case "Walking":
				return 0;
			case "Running":
				return 1;
			case "Cycling":
				return 2;
			case "Skating":
				return 3;
			case "Train Ride":
				return 11;
			case "Subway Ride":
				return 12;
			case "Bus Ride":
				return 10;
			case "Electric Scooter":
				return 6;
			case "Electric Motorcycle":
				return 8;
			case "Electric Car":
				return 9;
			case "Electric Bike":
				return 7;
			case "Multifamily":
				return 16;
			case "Hybrid Car":
				return 14;
			case "Car":
				return 15;
			case "Share Ride":
				return 5;
			default:
				return 0;
		}
	}

	/**
	 * Get sport ID from unique UUID.
	 *
	 * @param uuid Unique sport id
	 * @return Sport id.
	 */
	public static int getSportIdFromUuid(String uuid) {
		// Matching ignores case. Unknown uuids map to 0, and a null uuid throws.
		switch (uuid.toLowerCase()) {
			case "0a7c506e-ceb5-4768-8657-93d984990979":
				return 6; // Electric scooter
			case "8287ad69-976d-4432-b24d-945993c938c8":
				return 1; // Running
			case "9bcf8976-4df3-443b-b2d1-b655db75c972":
				return 3; // Rolling
			case "792a54b7-abc0-4364-851a-3553258300dd":
				return 2; // Bike.
			case "d960d630-7034-49e4-98e6-cde8e643bdc5":
				return 5; // Share Rides
			case "494bf222-27a8-4417-b3a1-7dffda1a3bd9":
				return 7; // Electric Bike
			case "80669e5b-07b2-47c5-b054-4735ed995545":
				return 8; // Electric Moto
			case "9399aca7-2f45-4b18-a14b-14c7e319c0fa":
				return 9; // Electric Car
			case "3259878f-19b6-4ced-9319-002685312bf3":
				return 10; // Bus Ride
			case "94ad1cc6-6fe9-4195-b88f-94bf9d4f5b07":
				return 11; // Train Ride
			case "04c9ab3d-a713-4e73-ae75-50fbdd4a1791": // Subway Ride
				return 12;
			case "b86c5d83-b67d-4661-99cd-cb74c4b4e8ac": // Multifamily
				return 16;
			case "d1bad9ef-7b55-4f73-8c53-f246da4899a4": // Hybrid Car
				return 14;
			case "dd0b4eda-1c4a-43eb-82d2-6e097d68d938": //Car
				return 15;
			default:
				return 0;
		}
	}

	/**
	 * Get the distance weighted by a sport-dependent factor.
	 *
	 * @param sportId    Sport ID.
	 * @param kilometers Number of kilometers.
	 * @return Kilometers multiplied by the sport's factor.
	 */
	public static float getEmissionFactor(int sportId, float kilometers) {
		// Both factor tables use 0.250 for ids they do not list, such as 4 and 13. Car (15) always
		// gives 0.
		float factor;

		switch (sportId) {
			case 0:
				factor = 0.171f;
				break;
			case 1:
				factor = 0.171f;
				break;
			case 2:
				factor = 0.171f;
				break;
			case 3:
				factor = 0.171f;
				break;
			case 9:
				factor = 0.128f;
				break;
			case 10:
				factor = 0.074f;
				break;
			case 11:
				factor = 0.135f;
				break;
			case 12:
				factor = 0.143f;
				break;
			case 8:
				factor = 0.154f;
                break;
            case 5:
                factor = 0.085f;
                break;
            case 14:
                factor = 0.085f;
                break;
			case 16:
				factor = 0.085f;
				  break;
			case 15:
				factor = 0.000f;
                break;
            case 6:
                factor = 0.169f;
                break;
            case 7:
                factor = 0.169f;
                break;
            default:
                factor = 0.250f;
                break;
		}
		return kilometers * factor;
	}

	/**
	 * Get the distance weighted by an alternative sport-dependent factor.
	 *
	 * @param sportId    Sport ID.
	 * @param kilometers Number of kilometers.
	 * @return Kilometers multiplied by the sport's factor.
	 */
	public static float getAltEmissionFactor(int sportId, float kilometers) {
		float factor;

		switch (sportId) {
			case 0:
				factor = 0.310f;
				break;
			case 1:
				factor = 0.310f;
				break;
			case 9:
				factor = 0.120f;
				break;
			case 10:
				factor = 0.150f;
				break;
			case 11:
				factor = 0.150f;
				break;
			case 12:
				factor = 0.150f;
				break;
			case 8:
				factor = 0.150f;
				break;
			case 5:
				factor = 0.100f;
				break;
			case 14:
				factor = 0.100f;
				break;
			case 16:
				factor = 0.100f;
				break;
			case 15:
				factor = 0.000f;
				break;
			case 6:
                factor = 0.230f;
                break;
            case 7:
                factor = 0.230f;
                break;
            default:
                factor = 0.250f;
                break;
		}
		return kilometers * factor;
	}

	/**
	 * Get divisor for points based on sport ID.
	 *
	 * @param sportId Sport ID.
	 * @return Divisor.
	 */
	public static float getDivisor(int sportId) {
		// Units are km divided by this value, so a smaller divisor earns more. For example,
		// walking earns 4 units per km and bus earns 0.5. Car returns 0 but is filtered out
		// earlier in computeUnits.
		switch (sportId) {
			case 0:
				return 0.25f;
			case 1:
				return 0.33f;
			case 2:
				return 0.5f;
			case 3:
				return 0.33f;
			case 5:
				return 4.00f;
			case 9:
				return 5.00f;
			case 8:
				return 3.00f;
			case 10:
				return 2.00f;
			case 11:
				return 2.00f;
			case 12:
				return 2.00f;
			case 14:
				return 6.0f;
			case 15:
				return 0.000f;
			case 16:
				return 4.000f;
			default:
				return 1.0f;
		}

	}

	/**
	 * Get carbon saved.
	 *
	 * @param sportId    Sport ID.
	 * @param kilometers Kilometers.
	 * @return Carbon saved in float.
	 */
	public static float getCarbonSaved(int sportId, float kilometers) {
		float carbonSaved = 0;

		// Only ids 0 to 3 have a rate. All others return 0 whatever the distance.
		switch (sportId) {
			case 0:
				carbonSaved = 53.9f;
				break;

			case 1:
				carbonSaved = 94.2f;
				break;

			case 2:
				carbonSaved = 29.6f;
				break;

			case 3:
				carbonSaved = 63;
				break;
		}

		if (carbonSaved > 0) {
			return kilometers * carbonSaved;
		}
		else {
			return 0;
		}
	}

	/**
	 * Get UUID from sport ID.
	 *
	 * @param sportId Sport ID.
	 * @return Sport UUID.
	 */
	public static String getSportUuid(int sportId) {
		switch (sportId) {
			case 1:
				return "8287ad69-976d-4432-b24d-945993c938c8";
			case 2:
				return "792a54b7-abc0-4364-851a-3553258300dd";
			case 3:
				return "9bcf8976-4df3-443b-b2d1-b655db75c972";
			case 5:
				return "d960d630-7034-49e4-98e6-cde8e643bdc5";
			case 6:
				return "0a7c506e-ceb5-4768-8657-93d984990979";
			case 7:
				return "494bf222-27a8-4417-b3a1-7dffda1a3bd9";
			case 8:
				return "80669e5b-07b2-47c5-b054-4735ed995545";
			case 9:
				return "9399aca7-2f45-4b18-a14b-14c7e319c0fa";
			case 10:
				return "3259878f-19b6-4ced-9319-002685312bf3";
			case 11:
				return "94ad1cc6-6fe9-4195-b88f-94bf9d4f5b07";
			case 12:
				return "04c9ab3d-a713-4e73-ae75-50fbdd4a1791";
				case 14:
				return "d1bad9ef-7b55-4f73-8c53-f246da4899a4";
			case 15:
				return "dd0b4eda-1c4a-43eb-82d2-6e097d68d938";
			case 16:
				return "b86c5d83-b67d-4661-99cd-cb74c4b4e8ac";
			// Remote work, id 0 and unknown ids all share this uuid. Because of that, walking does
			// not round-trip through getSportIdFromUuid.
			case 13:
			default:
				return "e09d610a-d165-4dd8-ba1b-ecf3d9937917";
		}
	}

}
