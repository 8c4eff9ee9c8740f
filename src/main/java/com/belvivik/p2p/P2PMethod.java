/*
 * Wraps an integer command code in an immutable value object and collects many such objects as
 * static constants in nested holder classes. Equality and hashing rest on the code alone, so
 * objects built separately from one number are equal and act as one map key, while one command
 * name can carry different numbers in different holders. P2PMethodCodes, P2PMethodCodes2 and
 * P2PMethodCodes3 each hold numbered CODE_ constants, read through instance getters on their
 * INSTANCE, plus named commands with static accessors; the smaller holders after them carry named
 * commands only. Nothing here maps a number back to a constant, so the caller picks the holder and
 * the name.
 */
package com.belvivik.p2p;

public final class P2PMethod {
    /**
     * The command code. It is final, so it cannot change after construction, and public, so
     * callers may read it without getValue. equals, hashCode and toString read nothing else, so
     * two objects with the same number can be told apart only by identity.
     */
    public final int value;

    /**
     * Accepts any int with no range check and builds a new object on each call, so two constants
     * made from the same number are different references. Compare with equals or by value, not
     * with ==: new P2PMethod(73) == P2PMethodCodes2.AUDIO_DATA is false, while equals on the same
     * pair returns true.
     */
    public P2PMethod(int value) {
        this.value = value;
    }

    /**
     * Returns the same number as the public field; the field is final, so the field and the getter
     * always agree.
     */
    public final int getValue() {
        return this.value;
    }

    /**
     * Identity is checked first as a shortcut. instanceof is false for null, so equals(null)
     * returns false through the second branch without a separate null test. Only value is
     * compared, so new P2PMethod(246).equals(P2PMethodCodes.FORMAT_SD_CARD) is true.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        else if (!(object instanceof P2PMethod)) {
            return false;
        } else {
            // The cast cannot fail here, because the branch above has already returned for null
            // and for every object that is not a P2PMethod.
            P2PMethod other = (P2PMethod) object;
            return this.value == other.value;
        }
    }

    /**
     * Uses the code as its own hash, which keeps it consistent with equals: equal objects share a
     * hash. A HashMap keyed by P2PMethod therefore treats every object with code 246 as one key,
     * and putting a second such object replaces the value stored under the first.
     */
    @Override
    public int hashCode() {
        return this.value;
    }

    @Override
    public String toString() {
        // Prints only the number, not the holder or the constant name. P2PMethodCodes.AUDIO_DATA
        // gives P2PMethod(value=51) and P2PMethodCodes2.AUDIO_DATA gives P2PMethod(value=73), so a
        // log line has to be matched back to a holder by its number.
        return "P2PMethod(value=" + this.value + ")";
    }

    // Constants are named after their numeric code.
    public static final class P2PMethodCodes {
        /**
         * Shared instance through which the getCodeN methods are called, since they are instance
         * methods. Static initialization runs in declaration order, so this object exists before
         * any CODE_ field below is set. That order works only because the implicit constructor
         * reads none of those fields.
         */
        public static final P2PMethodCodes INSTANCE = new P2PMethodCodes();
        /**
         * Each CODE_n constant carries exactly the code n and the name adds nothing to it, so
         * every comparison or lookup goes by the number.
         */
        public static final P2PMethod CODE_1 = new P2PMethod(1);
        public static final P2PMethod CODE_2 = new P2PMethod(2);
        public static final P2PMethod CODE_3 = new P2PMethod(3);
        public static final P2PMethod CODE_5 = new P2PMethod(5);
        public static final P2PMethod CODE_6 = new P2PMethod(6);
        public static final P2PMethod CODE_7 = new P2PMethod(7);
        public static final P2PMethod CODE_8 = new P2PMethod(8);
        public static final P2PMethod CODE_9 = new P2PMethod(9);
        public static final P2PMethod CODE_10 = new P2PMethod(10);
        public static final P2PMethod CODE_12 = new P2PMethod(12);
        public static final P2PMethod CODE_13 = new P2PMethod(13);
        public static final P2PMethod CODE_14 = new P2PMethod(14);
        public static final P2PMethod CODE_15 = new P2PMethod(15);
        public static final P2PMethod CODE_18 = new P2PMethod(18);
        public static final P2PMethod CODE_19 = new P2PMethod(19);
        public static final P2PMethod CODE_20 = new P2PMethod(20);
        public static final P2PMethod CODE_22 = new P2PMethod(22);
        public static final P2PMethod CODE_23 = new P2PMethod(23);
        public static final P2PMethod CODE_24 = new P2PMethod(24);
        public static final P2PMethod CODE_26 = new P2PMethod(26);
        public static final P2PMethod CODE_27 = new P2PMethod(27);
        public static final P2PMethod CODE_28 = new P2PMethod(28);
        public static final P2PMethod CODE_29 = new P2PMethod(29);
        public static final P2PMethod CODE_30 = new P2PMethod(30);
        public static final P2PMethod CODE_31 = new P2PMethod(31);
        public static final P2PMethod CODE_32 = new P2PMethod(32);
        public static final P2PMethod CODE_33 = new P2PMethod(33);
        public static final P2PMethod CODE_35 = new P2PMethod(35);
        public static final P2PMethod CODE_37 = new P2PMethod(37);
        public static final P2PMethod CODE_38 = new P2PMethod(38);
        public static final P2PMethod CODE_39 = new P2PMethod(39);
        public static final P2PMethod CODE_40 = new P2PMethod(40);
        public static final P2PMethod CODE_41 = new P2PMethod(41);
        public static final P2PMethod CODE_42 = new P2PMethod(42);
        public static final P2PMethod CODE_43 = new P2PMethod(43);
        public static final P2PMethod CODE_44 = new P2PMethod(44);
        /**
         * Under equals and hashCode, this object and CODE_45_ALIAS count as one key in sets and
         * maps, although == between them is false.
         */
        public static final P2PMethod CODE_45 = new P2PMethod(45);
        // A second, separate constant with the same code 45.
        public static final P2PMethod CODE_45_ALIAS = new P2PMethod(45);
        public static final P2PMethod CODE_46 = new P2PMethod(46);
        public static final P2PMethod CODE_49 = new P2PMethod(49);
        public static final P2PMethod CODE_50 = new P2PMethod(50);
        public static final P2PMethod CODE_51 = new P2PMethod(51);
        public static final P2PMethod CODE_53 = new P2PMethod(53);
        public static final P2PMethod CODE_54 = new P2PMethod(54);
        public static final P2PMethod CODE_55 = new P2PMethod(55);
        public static final P2PMethod CODE_56 = new P2PMethod(56);
        public static final P2PMethod CODE_58 = new P2PMethod(58);
        public static final P2PMethod CODE_59 = new P2PMethod(59);
        public static final P2PMethod CODE_60 = new P2PMethod(60);
        public static final P2PMethod CODE_61 = new P2PMethod(61);
        public static final P2PMethod CODE_62 = new P2PMethod(62);
        public static final P2PMethod CODE_63 = new P2PMethod(63);
        public static final P2PMethod CODE_64 = new P2PMethod(64);
        public static final P2PMethod CODE_65 = new P2PMethod(65);
        public static final P2PMethod CODE_66 = new P2PMethod(66);
        public static final P2PMethod CODE_67 = new P2PMethod(67);
        public static final P2PMethod CODE_68 = new P2PMethod(68);
        public static final P2PMethod CODE_78 = new P2PMethod(78);
        public static final P2PMethod CODE_79 = new P2PMethod(79);
        public static final P2PMethod CODE_80 = new P2PMethod(80);
        public static final P2PMethod CODE_81 = new P2PMethod(81);
        public static final P2PMethod CODE_82 = new P2PMethod(82);
        public static final P2PMethod CODE_84 = new P2PMethod(84);

        /**
         * The getCodeN methods appear in no numeric order. Each returns its static field
         * unchanged, so repeated calls yield the same object and == against the field holds.
         */
        public final P2PMethod getCode12() {
            return CODE_12;
        }

        public final P2PMethod getCode1() {
            return CODE_1;
        }

        public final P2PMethod getCode23() {
            return CODE_23;
        }

        public final P2PMethod getCode31() {
            return CODE_31;
        }

        public final P2PMethod getCode5() {
            return CODE_5;
        }

        public final P2PMethod getCode58() {
            return CODE_58;
        }

        public final P2PMethod getCode81() {
            return CODE_81;
        }

        public final P2PMethod getCode38() {
            return CODE_38;
        }

        public final P2PMethod getCode18() {
            return CODE_18;
        }

        public final P2PMethod getCode51() {
            return CODE_51;
        }

        public final P2PMethod getCode28() {
            return CODE_28;
        }

        public final P2PMethod getCode65() {
            return CODE_65;
        }

        public final P2PMethod getCode42() {
            return CODE_42;
        }

        public final P2PMethod getCode33() {
            return CODE_33;
        }

        public final P2PMethod getCode13() {
            return CODE_13;
        }

        public final P2PMethod getCode14() {
            return CODE_14;
        }

        public final P2PMethod getCode27() {
            return CODE_27;
        }

        public final P2PMethod getCode84() {
            return CODE_84;
        }

        public final P2PMethod getCode60() {
            return CODE_60;
        }

        public final P2PMethod getCode24() {
            return CODE_24;
        }

        public final P2PMethod getCode37() {
            return CODE_37;
        }

        public final P2PMethod getCode19() {
            return CODE_19;
        }

        public final P2PMethod getCode15() {
            return CODE_15;
        }

        public final P2PMethod getCode41() {
            return CODE_41;
        }

        public final P2PMethod getCode53() {
            return CODE_53;
        }

        public final P2PMethod getCode56() {
            return CODE_56;
        }

        public final P2PMethod getCode3() {
            return CODE_3;
        }

        public final P2PMethod getCode82() {
            return CODE_82;
        }

        public final P2PMethod getCode55() {
            return CODE_55;
        }

        public final P2PMethod getCode46() {
            return CODE_46;
        }

        public final P2PMethod getCode40() {
            return CODE_40;
        }

        public final P2PMethod getCode39() {
            return CODE_39;
        }

        public final P2PMethod getCode7() {
            return CODE_7;
        }

        public final P2PMethod getCode26() {
            return CODE_26;
        }

        public final P2PMethod getCode80() {
            return CODE_80;
        }

        public final P2PMethod getCode35() {
            return CODE_35;
        }

        public final P2PMethod getCode22() {
            return CODE_22;
        }

        public final P2PMethod getCode79() {
            return CODE_79;
        }

        public final P2PMethod getCode78() {
            return CODE_78;
        }

        public final P2PMethod getCode2() {
            return CODE_2;
        }

        public final P2PMethod getCode6() {
            return CODE_6;
        }

        public final P2PMethod getCode54() {
            return CODE_54;
        }

        public final P2PMethod getCode50() {
            return CODE_50;
        }

        public final P2PMethod getCode29() {
            return CODE_29;
        }

        public final P2PMethod getCode59() {
            return CODE_59;
        }

        public final P2PMethod getCode66() {
            return CODE_66;
        }

        public final P2PMethod getCode8() {
            return CODE_8;
        }

        public final P2PMethod getCode68() {
            return CODE_68;
        }

        /**
         * Returns the alias object. It is equal to the result of getCode45() under equals but is a
         * different reference, so identity tests between the two results fail.
         */
        public final P2PMethod getCode45Alias() {
            return CODE_45_ALIAS;
        }

        public final P2PMethod getCode45() {
            return CODE_45;
        }

        public final P2PMethod getCode32() {
            return CODE_32;
        }

        public final P2PMethod getCode9() {
            return CODE_9;
        }

        public final P2PMethod getCode30() {
            return CODE_30;
        }

        public final P2PMethod getCode61() {
            return CODE_61;
        }

        public final P2PMethod getCode20() {
            return CODE_20;
        }

        public final P2PMethod getCode43() {
            return CODE_43;
        }

        public final P2PMethod getCode49() {
            return CODE_49;
        }

        public final P2PMethod getCode10() {
            return CODE_10;
        }

        public final P2PMethod getCode44() {
            return CODE_44;
        }

        public final P2PMethod getCode67() {
            return CODE_67;
        }

        /**
         * Named commands, as the callers name them. The wire codes are chosen for this build: each fits
         * the 1-byte method field of a frame and no two names share one, in any holder. The stand-in
         * device (stubs/server, stubs.device.Commands) answers by the same table.
         */
        public static final P2PMethod GET_RINGTONE_INFO = new P2PMethod(49);
        /**
         * Its read counterpart, GET_DISMOUNT_SENSITIVITY, has code 168 in this same holder. Get
         * and set of one setting are not neighbouring codes here, so neither code can be derived
         * from the other by adding one.
         */
        public static final P2PMethod SET_DISMOUNT_SENSITIVITY = new P2PMethod(50);
        /**
         * The same name carries 73 in P2PMethodCodes2 and 96 in P2PMethodCodes3. The enclosing
         * holder, not the name, fixes the code, and the three objects are unequal under equals.
         */
        public static final P2PMethod AUDIO_DATA = new P2PMethod(51);
        /**
         * A separate command one code above AUDIO_DATA. TALKBACK_DATA at 65 and
         * TALKBACK_DATA_WITH_SN at 66 follow the same plus-one pairing.
         */
        public static final P2PMethod AUDIO_DATA_WITH_SN = new P2PMethod(52);
        public static final P2PMethod GET_NIGHT_VISION = new P2PMethod(53);
        /**
         * A command of its own with code 54, unequal to GET_NIGHT_VISION at 53 despite the shared
         * prefix.
         */
        public static final P2PMethod GET_NIGHT_VISION_Y0210 = new P2PMethod(54);
        public static final P2PMethod GET_PIRINFO = new P2PMethod(55);
        public static final P2PMethod GET_RECORDING_DURATION = new P2PMethod(56);
        /**
         * OPEN_COMMAND, OPEN_TALKBACK, SEND_AUDIO and SEND_TALKBACK run 57 to 60 here and 83 to 86
         * in P2PMethodCodes2. In P2PMethodCodes3 they take 103, 105, 106 and 107, with
         * OPEN_PERSONALIZED at 104 between them.
         */
        public static final P2PMethod OPEN_COMMAND = new P2PMethod(57);
        public static final P2PMethod OPEN_TALKBACK = new P2PMethod(58);
        public static final P2PMethod SEND_AUDIO = new P2PMethod(59);
        public static final P2PMethod SEND_TALKBACK = new P2PMethod(60);
        /**
         * SET_DETECTION_ZONE is 88 in P2PMethodCodes2 and 111 in P2PMethodCodes3. The WITH_SIZE
         * variant on the next line is defined in this holder alone.
         */
        public static final P2PMethod SET_DETECTION_ZONE = new P2PMethod(61);
        public static final P2PMethod SET_DETECTION_ZONE_WITH_SIZE = new P2PMethod(62);
        /**
         * Paired with IS_DISMOUNT_ALERT_ENABLED at 171 below. P2PMethodCodes2 uses 89 for this
         * name and 81 for the query.
         */
        public static final P2PMethod SET_DISMOUNT_ALERT_ENABLED = new P2PMethod(63);
        /**
         * SET_RESOLUTION is 90 in P2PMethodCodes2 and 113 in P2PMethodCodes3.
         */
        public static final P2PMethod SET_RESOLUTION = new P2PMethod(64);
        public static final P2PMethod TALKBACK_DATA = new P2PMethod(65);
        public static final P2PMethod TALKBACK_DATA_WITH_SN = new P2PMethod(66);
        public static final P2PMethod TOGGLE_WHITE_LIGHT = new P2PMethod(67);
        /**
         * UPDATE_FIRMWARE (68) and UPGRADE_FIRMWARE (69) are distinct commands that never compare
         * equal, so a caller must pick the exact name. P2PMethodCodes2 gives UPDATE_FIRMWARE the
         * code 93.
         */
        public static final P2PMethod UPDATE_FIRMWARE = new P2PMethod(68);
        public static final P2PMethod UPGRADE_FIRMWARE = new P2PMethod(69);
        public static final P2PMethod UPLOAD_RING_B0210 = new P2PMethod(70);
        /**
         * In this block the named codes jump from 70 to a second run, 168 to 179, and end with
         * FORMAT_SD_CARD at 246. Position in the file says nothing about the number.
         */
        public static final P2PMethod GET_DISMOUNT_SENSITIVITY = new P2PMethod(168);
        /**
         * P2PMethodCodes2 uses 77 for this query. The matching setter, SET_PIRDELAY_TIME, lives in
         * Binary (197) and Station (210), not in this holder.
         */
        public static final P2PMethod GET_PIRDELAY_TIME = new P2PMethod(169);
        public static final P2PMethod GET_WATERMARK_MODE = new P2PMethod(170);
        public static final P2PMethod IS_DISMOUNT_ALERT_ENABLED = new P2PMethod(171);
        /**
         * IS_LIGHT_ENABLED is 82 in P2PMethodCodes2. Binary, Json and SerialJson each define
         * LIGHT_ENABLED, with codes 18, 36 and 127.
         */
        public static final P2PMethod IS_LIGHT_ENABLED = new P2PMethod(172);
        /**
         * SEND_ALARM is 184 in P2PMethodCodes3.
         */
        public static final P2PMethod SEND_ALARM = new P2PMethod(173);
        /**
         * SET_RINGTONE is 160 in P2PMethodCodes2 and 186 in P2PMethodCodes3. Hub.REMOVE_RINGTONE
         * (203) and Json.RINGTONE_LIST (40) are separate commands.
         */
        public static final P2PMethod SET_RINGTONE = new P2PMethod(174);
        /**
         * SET_TIME_ZONE is 155 in P2PMethodCodes2 and 190 in P2PMethodCodes3, while
         * Station.GET_TIME_ZONE is 131.
         */
        public static final P2PMethod SET_TIME_ZONE = new P2PMethod(175);
        public static final P2PMethod SET_VIDEO_QUALITY = new P2PMethod(176);
        /**
         * SET_VOLUME is 159 in P2PMethodCodes2 and 194 in P2PMethodCodes3, and Camera.GET_VOLUME
         * has 27.
         */
        public static final P2PMethod SET_VOLUME = new P2PMethod(177);
        /**
         * Its query, GET_WATERMARK_MODE, sits at 170 here. P2PMethodCodes3 uses 115 for
         * SET_WATERMARK_MODE.
         */
        public static final P2PMethod SET_WATERMARK_MODE = new P2PMethod(178);
        public static final P2PMethod SET_WIFI = new P2PMethod(179);
        /**
         * FORMAT_SD_CARD is 247 in P2PMethodCodes2 and 98 in P2PMethodCodes3. The three are
         * unequal, so taking the constant from the wrong holder yields a different code.
         */
        public static final P2PMethod FORMAT_SD_CARD = new P2PMethod(246);

        /**
         * Static accessors, each returning its field itself. The method name follows the field, so
         * getPIRInfo() returns GET_PIRINFO and getPIRDelayTime() returns GET_PIRDELAY_TIME.
         */
        public static P2PMethod audioData() { return AUDIO_DATA; }
        public static P2PMethod audioDataWithSn() { return AUDIO_DATA_WITH_SN; }
        public static P2PMethod getNightVision() { return GET_NIGHT_VISION; }
        public static P2PMethod getNightVisionY0210() { return GET_NIGHT_VISION_Y0210; }
        public static P2PMethod getPIRInfo() { return GET_PIRINFO; }
        public static P2PMethod getRecordingDuration() { return GET_RECORDING_DURATION; }
        public static P2PMethod openCommand() { return OPEN_COMMAND; }
        public static P2PMethod openTalkback() { return OPEN_TALKBACK; }
        public static P2PMethod sendAudio() { return SEND_AUDIO; }
        public static P2PMethod sendTalkback() { return SEND_TALKBACK; }
        public static P2PMethod setDetectionZone() { return SET_DETECTION_ZONE; }
        public static P2PMethod setDetectionZoneWithSize() { return SET_DETECTION_ZONE_WITH_SIZE; }
        public static P2PMethod setDismountAlertEnabled() { return SET_DISMOUNT_ALERT_ENABLED; }
        public static P2PMethod setResolution() { return SET_RESOLUTION; }
        public static P2PMethod talkbackData() { return TALKBACK_DATA; }
        public static P2PMethod talkbackDataWithSn() { return TALKBACK_DATA_WITH_SN; }
        public static P2PMethod toggleWhiteLight() { return TOGGLE_WHITE_LIGHT; }
        /**
         * updateFirmware() returns code 68 and upgradeFirmware() on the next line returns 69, so
         * the similar names give unequal objects.
         */
        public static P2PMethod updateFirmware() { return UPDATE_FIRMWARE; }
        public static P2PMethod upgradeFirmware() { return UPGRADE_FIRMWARE; }
        public static P2PMethod uploadRingB0210() { return UPLOAD_RING_B0210; }
        public static P2PMethod getDismountSensitivity() { return GET_DISMOUNT_SENSITIVITY; }
        public static P2PMethod getPIRDelayTime() { return GET_PIRDELAY_TIME; }
        public static P2PMethod getWatermarkMode() { return GET_WATERMARK_MODE; }
        public static P2PMethod isDismountAlertEnabled() { return IS_DISMOUNT_ALERT_ENABLED; }
        public static P2PMethod isLightEnabled() { return IS_LIGHT_ENABLED; }
        public static P2PMethod sendAlarm() { return SEND_ALARM; }
        public static P2PMethod setRingtone() { return SET_RINGTONE; }
        public static P2PMethod setTimeZone() { return SET_TIME_ZONE; }
        public static P2PMethod setVideoQuality() { return SET_VIDEO_QUALITY; }
        public static P2PMethod setVolume() { return SET_VOLUME; }
        public static P2PMethod setWatermarkMode() { return SET_WATERMARK_MODE; }
        public static P2PMethod setWifi() { return SET_WIFI; }
        public static P2PMethod formatSdCard() { return FORMAT_SD_CARD; }

        /**
         * Holds a single command under the mixed-case field name UpdateFirmware, with code 71. It
         * is reached as P2PMethodCodes.DefaultValues.UpdateFirmware and is unequal to
         * UPDATE_FIRMWARE (68) in the enclosing class.
         */
        public static final class DefaultValues {
            public static final P2PMethod UpdateFirmware = new P2PMethod(71);
        }

        /**
         * Nested inside P2PMethodCodes, so callers write
         * P2PMethod.P2PMethodCodes.Factory.firmwareUpdate(), which returns code 72.
         */
        public static final class Factory {
            public static final P2PMethod FIRMWARE_UPDATE = new P2PMethod(72);

            public static P2PMethod firmwareUpdate() { return FIRMWARE_UPDATE; }
        }
    }

    // Constants are named after their numeric code.
    public static final class P2PMethodCodes2 {
        /**
         * Plays the same role for this holder's getCodeN methods as P2PMethodCodes.INSTANCE does
         * for its own.
         */
        public static final P2PMethodCodes2 INSTANCE = new P2PMethodCodes2();
        /**
         * The numbers repeat those in P2PMethodCodes, but each holder builds its own objects. So
         * P2PMethodCodes2.CODE_1 equals P2PMethodCodes.CODE_1 under equals, while == between them
         * is false.
         */
        public static final P2PMethod CODE_1 = new P2PMethod(1);
        public static final P2PMethod CODE_2 = new P2PMethod(2);
        public static final P2PMethod CODE_3 = new P2PMethod(3);
        public static final P2PMethod CODE_5 = new P2PMethod(5);
        public static final P2PMethod CODE_6 = new P2PMethod(6);
        public static final P2PMethod CODE_7 = new P2PMethod(7);
        public static final P2PMethod CODE_8 = new P2PMethod(8);
        public static final P2PMethod CODE_9 = new P2PMethod(9);
        public static final P2PMethod CODE_10 = new P2PMethod(10);
        public static final P2PMethod CODE_11 = new P2PMethod(11);
        public static final P2PMethod CODE_12 = new P2PMethod(12);
        public static final P2PMethod CODE_13 = new P2PMethod(13);
        public static final P2PMethod CODE_14 = new P2PMethod(14);
        public static final P2PMethod CODE_15 = new P2PMethod(15);
        public static final P2PMethod CODE_16 = new P2PMethod(16);
        public static final P2PMethod CODE_17 = new P2PMethod(17);
        public static final P2PMethod CODE_18 = new P2PMethod(18);
        public static final P2PMethod CODE_19 = new P2PMethod(19);
        public static final P2PMethod CODE_20 = new P2PMethod(20);
        public static final P2PMethod CODE_23 = new P2PMethod(23);
        public static final P2PMethod CODE_24 = new P2PMethod(24);
        public static final P2PMethod CODE_25 = new P2PMethod(25);
        public static final P2PMethod CODE_26 = new P2PMethod(26);
        public static final P2PMethod CODE_27 = new P2PMethod(27);
        public static final P2PMethod CODE_28 = new P2PMethod(28);
        public static final P2PMethod CODE_29 = new P2PMethod(29);
        public static final P2PMethod CODE_30 = new P2PMethod(30);
        public static final P2PMethod CODE_31 = new P2PMethod(31);
        public static final P2PMethod CODE_32 = new P2PMethod(32);
        public static final P2PMethod CODE_33 = new P2PMethod(33);
        public static final P2PMethod CODE_38 = new P2PMethod(38);
        /**
         * Codes here jump from 38 to the run 1002 through 1009, the only four-digit codes in this
         * file. hashCode and toString carry them unchanged, for example P2PMethod(value=1002).
         */
        public static final P2PMethod CODE_1002 = new P2PMethod(1002);
        public static final P2PMethod CODE_1003 = new P2PMethod(1003);
        public static final P2PMethod CODE_1004 = new P2PMethod(1004);
        public static final P2PMethod CODE_1005 = new P2PMethod(1005);
        public static final P2PMethod CODE_1006 = new P2PMethod(1006);
        public static final P2PMethod CODE_1007 = new P2PMethod(1007);
        public static final P2PMethod CODE_1008 = new P2PMethod(1008);
        public static final P2PMethod CODE_1009 = new P2PMethod(1009);

        /**
         * Each getter returns this holder's field of that number, never the like-numbered field of
         * another holder. The results equal those fields under equals but are distinct objects.
         */
        public final P2PMethod getCode18() {
            return CODE_18;
        }

        public final P2PMethod getCode28() {
            return CODE_28;
        }

        public final P2PMethod getCode17() {
            return CODE_17;
        }

        public final P2PMethod getCode33() {
            return CODE_33;
        }

        public final P2PMethod getCode13() {
            return CODE_13;
        }

        public final P2PMethod getCode14() {
            return CODE_14;
        }

        public final P2PMethod getCode27() {
            return CODE_27;
        }

        public final P2PMethod getCode16() {
            return CODE_16;
        }

        public final P2PMethod getCode24() {
            return CODE_24;
        }

        public final P2PMethod getCode19() {
            return CODE_19;
        }

        public final P2PMethod getCode15() {
            return CODE_15;
        }

        public final P2PMethod getCode26() {
            return CODE_26;
        }

        public final P2PMethod getCode2() {
            return CODE_2;
        }

        public final P2PMethod getCode3() {
            return CODE_3;
        }

        public final P2PMethod getCode1009() {
            return CODE_1009;
        }

        public final P2PMethod getCode7() {
            return CODE_7;
        }

        public final P2PMethod getCode6() {
            return CODE_6;
        }

        public final P2PMethod getCode29() {
            return CODE_29;
        }

        public final P2PMethod getCode1007() {
            return CODE_1007;
        }

        public final P2PMethod getCode1006() {
            return CODE_1006;
        }

        public final P2PMethod getCode8() {
            return CODE_8;
        }

        public final P2PMethod getCode1005() {
            return CODE_1005;
        }

        public final P2PMethod getCode32() {
            return CODE_32;
        }

        public final P2PMethod getCode9() {
            return CODE_9;
        }

        public final P2PMethod getCode1004() {
            return CODE_1004;
        }

        public final P2PMethod getCode30() {
            return CODE_30;
        }

        public final P2PMethod getCode10() {
            return CODE_10;
        }

        public final P2PMethod getCode20() {
            return CODE_20;
        }

        public final P2PMethod getCode1002() {
            return CODE_1002;
        }

        public final P2PMethod getCode25() {
            return CODE_25;
        }

        public final P2PMethod getCode12() {
            return CODE_12;
        }

        public final P2PMethod getCode11() {
            return CODE_11;
        }

        public final P2PMethod getCode1003() {
            return CODE_1003;
        }

        public final P2PMethod getCode1() {
            return CODE_1;
        }

        public final P2PMethod getCode23() {
            return CODE_23;
        }

        public final P2PMethod getCode1008() {
            return CODE_1008;
        }

        public final P2PMethod getCode31() {
            return CODE_31;
        }

        public final P2PMethod getCode5() {
            return CODE_5;
        }

        public final P2PMethod getCode38() {
            return CODE_38;
        }

        /**
         * Named commands, as the callers name them. The wire codes are chosen for this build: each fits
         * the 1-byte method field of a frame and no two names share one, in any holder. The stand-in
         * device (stubs/server, stubs.device.Commands) answers by the same table.
         */
        public static final P2PMethod AUDIO_DATA = new P2PMethod(73);
        /**
         * Codes 73 to 95 are given out one by one, with no gaps, in alphabetical order of the
         * names, from AUDIO_DATA at 73 to VOLUME at 95.
         */
        public static final P2PMethod BATTERY_STATUS = new P2PMethod(74);
        public static final P2PMethod CONTROL = new P2PMethod(75);
        public static final P2PMethod DOWNLOAD_VIDEO = new P2PMethod(76);
        public static final P2PMethod GET_PIRDELAY_TIME = new P2PMethod(77);
        public static final P2PMethod GET_PIRINFO = new P2PMethod(78);
        public static final P2PMethod GET_RECORDING_DURATION = new P2PMethod(79);
        /**
         * Not the same command as Binary.HUMAN_DETECTION_MODE (17) or
         * SerialJson.HUMAN_DETECTION_MODE (126); all three differ in code.
         */
        public static final P2PMethod HUMAN_DETECTION = new P2PMethod(80);
        public static final P2PMethod IS_DISMOUNT_ALERT_ENABLED = new P2PMethod(81);
        public static final P2PMethod IS_LIGHT_ENABLED = new P2PMethod(82);
        public static final P2PMethod OPEN_COMMAND = new P2PMethod(83);
        public static final P2PMethod OPEN_TALKBACK = new P2PMethod(84);
        public static final P2PMethod SEND_AUDIO = new P2PMethod(85);
        public static final P2PMethod SEND_TALKBACK = new P2PMethod(86);
        public static final P2PMethod SENSITIVITY = new P2PMethod(87);
        public static final P2PMethod SET_DETECTION_ZONE = new P2PMethod(88);
        public static final P2PMethod SET_DISMOUNT_ALERT_ENABLED = new P2PMethod(89);
        public static final P2PMethod SET_RESOLUTION = new P2PMethod(90);
        public static final P2PMethod TALKBACK_DATA = new P2PMethod(91);
        public static final P2PMethod TONE = new P2PMethod(92);
        public static final P2PMethod UPDATE_FIRMWARE = new P2PMethod(93);
        public static final P2PMethod VERSION_INFO = new P2PMethod(94);
        /**
         * VOLUME (95) and SET_VOLUME (159) are separate commands in this holder with unequal
         * codes.
         */
        public static final P2PMethod VOLUME = new P2PMethod(95);
        // Served on the legacy link too (XmP2PConnection), so the same codes as in CommandCode
        public static final P2PMethod GET_WI_FI_INFO = new P2PMethod(153);
        /**
         * These lines run 160, 155, 159 and then 247, so declaration order is not numeric order;
         * look codes up by name.
         */
        public static final P2PMethod SET_RINGTONE = new P2PMethod(160);
        public static final P2PMethod SET_TIME_ZONE = new P2PMethod(155);
        public static final P2PMethod SET_VOLUME = new P2PMethod(159);
        /**
         * One above P2PMethodCodes.FORMAT_SD_CARD (246); the two are unequal under equals.
         */
        public static final P2PMethod FORMAT_SD_CARD = new P2PMethod(247);

        /**
         * These accessors mirror this holder's fields. P2PMethodCodes2.audioData() yields 73 where
         * P2PMethodCodes.audioData() yields 51, so the qualifying class decides the result.
         */
        public static P2PMethod audioData() { return AUDIO_DATA; }
        public static P2PMethod batteryStatus() { return BATTERY_STATUS; }
        public static P2PMethod control() { return CONTROL; }
        public static P2PMethod downloadVideo() { return DOWNLOAD_VIDEO; }
        public static P2PMethod getPIRDelayTime() { return GET_PIRDELAY_TIME; }
        public static P2PMethod getPIRInfo() { return GET_PIRINFO; }
        public static P2PMethod getRecordingDuration() { return GET_RECORDING_DURATION; }
        public static P2PMethod humanDetection() { return HUMAN_DETECTION; }
        public static P2PMethod isDismountAlertEnabled() { return IS_DISMOUNT_ALERT_ENABLED; }
        public static P2PMethod isLightEnabled() { return IS_LIGHT_ENABLED; }
        public static P2PMethod openCommand() { return OPEN_COMMAND; }
        public static P2PMethod openTalkback() { return OPEN_TALKBACK; }
        public static P2PMethod sendAudio() { return SEND_AUDIO; }
        public static P2PMethod sendTalkback() { return SEND_TALKBACK; }
        public static P2PMethod sensitivity() { return SENSITIVITY; }
        public static P2PMethod setDetectionZone() { return SET_DETECTION_ZONE; }
        public static P2PMethod setDismountAlertEnabled() { return SET_DISMOUNT_ALERT_ENABLED; }
        public static P2PMethod setResolution() { return SET_RESOLUTION; }
        public static P2PMethod talkbackData() { return TALKBACK_DATA; }
        public static P2PMethod tone() { return TONE; }
        public static P2PMethod updateFirmware() { return UPDATE_FIRMWARE; }
        public static P2PMethod versionInfo() { return VERSION_INFO; }
        public static P2PMethod volume() { return VOLUME; }
        /**
         * Returns GET_WI_FI_INFO, code 153. The similarly named P2PMethodCodes.SET_WIFI sits in
         * another holder at 179.
         */
        public static P2PMethod getWiFiInfo() { return GET_WI_FI_INFO; }
        public static P2PMethod setRingtone() { return SET_RINGTONE; }
        public static P2PMethod setTimeZone() { return SET_TIME_ZONE; }
        public static P2PMethod setVolume() { return SET_VOLUME; }
        public static P2PMethod formatSdCard() { return FORMAT_SD_CARD; }
    }

    // Constants are named after their numeric code.
    public static final class P2PMethodCodes3 {
        public static final P2PMethodCodes3 INSTANCE = new P2PMethodCodes3();
        /**
         * This holder's numbered constants run from 1 to 116 with gaps. They are again separate
         * objects from the like-numbered ones in P2PMethodCodes and P2PMethodCodes2.
         */
        public static final P2PMethod CODE_1 = new P2PMethod(1);
        public static final P2PMethod CODE_2 = new P2PMethod(2);
        public static final P2PMethod CODE_3 = new P2PMethod(3);
        public static final P2PMethod CODE_4 = new P2PMethod(4);
        public static final P2PMethod CODE_5 = new P2PMethod(5);
        public static final P2PMethod CODE_6 = new P2PMethod(6);
        public static final P2PMethod CODE_7 = new P2PMethod(7);
        public static final P2PMethod CODE_8 = new P2PMethod(8);
        public static final P2PMethod CODE_9 = new P2PMethod(9);
        public static final P2PMethod CODE_10 = new P2PMethod(10);
        public static final P2PMethod CODE_16 = new P2PMethod(16);
        public static final P2PMethod CODE_17 = new P2PMethod(17);
        public static final P2PMethod CODE_18 = new P2PMethod(18);
        public static final P2PMethod CODE_19 = new P2PMethod(19);
        public static final P2PMethod CODE_21 = new P2PMethod(21);
        public static final P2PMethod CODE_22 = new P2PMethod(22);
        public static final P2PMethod CODE_23 = new P2PMethod(23);
        public static final P2PMethod CODE_24 = new P2PMethod(24);
        public static final P2PMethod CODE_26 = new P2PMethod(26);
        public static final P2PMethod CODE_27 = new P2PMethod(27);
        public static final P2PMethod CODE_28 = new P2PMethod(28);
        public static final P2PMethod CODE_29 = new P2PMethod(29);
        public static final P2PMethod CODE_30 = new P2PMethod(30);
        public static final P2PMethod CODE_31 = new P2PMethod(31);
        public static final P2PMethod CODE_33 = new P2PMethod(33);
        public static final P2PMethod CODE_34 = new P2PMethod(34);
        public static final P2PMethod CODE_35 = new P2PMethod(35);
        public static final P2PMethod CODE_36 = new P2PMethod(36);
        public static final P2PMethod CODE_37 = new P2PMethod(37);
        public static final P2PMethod CODE_39 = new P2PMethod(39);
        public static final P2PMethod CODE_40 = new P2PMethod(40);
        public static final P2PMethod CODE_41 = new P2PMethod(41);
        public static final P2PMethod CODE_42 = new P2PMethod(42);
        public static final P2PMethod CODE_43 = new P2PMethod(43);
        public static final P2PMethod CODE_44 = new P2PMethod(44);
        public static final P2PMethod CODE_45 = new P2PMethod(45);
        public static final P2PMethod CODE_47 = new P2PMethod(47);
        public static final P2PMethod CODE_49 = new P2PMethod(49);
        public static final P2PMethod CODE_50 = new P2PMethod(50);
        public static final P2PMethod CODE_51 = new P2PMethod(51);
        public static final P2PMethod CODE_52 = new P2PMethod(52);
        public static final P2PMethod CODE_53 = new P2PMethod(53);
        public static final P2PMethod CODE_54 = new P2PMethod(54);
        public static final P2PMethod CODE_55 = new P2PMethod(55);
        public static final P2PMethod CODE_56 = new P2PMethod(56);
        public static final P2PMethod CODE_57 = new P2PMethod(57);
        public static final P2PMethod CODE_58 = new P2PMethod(58);
        public static final P2PMethod CODE_59 = new P2PMethod(59);
        public static final P2PMethod CODE_60 = new P2PMethod(60);
        public static final P2PMethod CODE_61 = new P2PMethod(61);
        public static final P2PMethod CODE_69 = new P2PMethod(69);
        public static final P2PMethod CODE_70 = new P2PMethod(70);
        public static final P2PMethod CODE_72 = new P2PMethod(72);
        public static final P2PMethod CODE_74 = new P2PMethod(74);
        public static final P2PMethod CODE_75 = new P2PMethod(75);
        public static final P2PMethod CODE_76 = new P2PMethod(76);
        public static final P2PMethod CODE_79 = new P2PMethod(79);
        public static final P2PMethod CODE_80 = new P2PMethod(80);
        public static final P2PMethod CODE_81 = new P2PMethod(81);
        public static final P2PMethod CODE_82 = new P2PMethod(82);
        public static final P2PMethod CODE_83 = new P2PMethod(83);
        public static final P2PMethod CODE_84 = new P2PMethod(84);
        public static final P2PMethod CODE_85 = new P2PMethod(85);
        public static final P2PMethod CODE_86 = new P2PMethod(86);
        public static final P2PMethod CODE_87 = new P2PMethod(87);
        public static final P2PMethod CODE_88 = new P2PMethod(88);
        public static final P2PMethod CODE_89 = new P2PMethod(89);
        public static final P2PMethod CODE_90 = new P2PMethod(90);
        public static final P2PMethod CODE_91 = new P2PMethod(91);
        public static final P2PMethod CODE_92 = new P2PMethod(92);
        public static final P2PMethod CODE_93 = new P2PMethod(93);
        public static final P2PMethod CODE_94 = new P2PMethod(94);
        public static final P2PMethod CODE_95 = new P2PMethod(95);
        public static final P2PMethod CODE_96 = new P2PMethod(96);
        public static final P2PMethod CODE_97 = new P2PMethod(97);
        public static final P2PMethod CODE_98 = new P2PMethod(98);
        public static final P2PMethod CODE_99 = new P2PMethod(99);
        public static final P2PMethod CODE_100 = new P2PMethod(100);
        public static final P2PMethod CODE_102 = new P2PMethod(102);
        public static final P2PMethod CODE_104 = new P2PMethod(104);
        public static final P2PMethod CODE_112 = new P2PMethod(112);
        public static final P2PMethod CODE_113 = new P2PMethod(113);
        public static final P2PMethod CODE_114 = new P2PMethod(114);
        public static final P2PMethod CODE_116 = new P2PMethod(116);

        /**
         * An instance method: call it as P2PMethodCodes3.INSTANCE.getCode40(). Writing
         * P2PMethodCodes3.getCode40() does not compile, unlike the static named-command accessors
         * below.
         */
        public final P2PMethod getCode40() {
            return CODE_40;
        }

        public final P2PMethod getCode75() {
            return CODE_75;
        }

        public final P2PMethod getCode42() {
            return CODE_42;
        }

        public final P2PMethod getCode88() {
            return CODE_88;
        }

        public final P2PMethod getCode9() {
            return CODE_9;
        }

        public final P2PMethod getCode86() {
            return CODE_86;
        }

        public final P2PMethod getCode76() {
            return CODE_76;
        }

        public final P2PMethod getCode2() {
            return CODE_2;
        }

        public final P2PMethod getCode74() {
            return CODE_74;
        }

        public final P2PMethod getCode10() {
            return CODE_10;
        }

        public final P2PMethod getCode33() {
            return CODE_33;
        }

        public final P2PMethod getCode99() {
            return CODE_99;
        }

        public final P2PMethod getCode87() {
            return CODE_87;
        }

        public final P2PMethod getCode1() {
            return CODE_1;
        }

        public final P2PMethod getCode4() {
            return CODE_4;
        }

        public final P2PMethod getCode35() {
            return CODE_35;
        }

        public final P2PMethod getCode34() {
            return CODE_34;
        }

        public final P2PMethod getCode100() {
            return CODE_100;
        }

        public final P2PMethod getCode85() {
            return CODE_85;
        }

        public final P2PMethod getCode98() {
            return CODE_98;
        }

        public final P2PMethod getCode6() {
            return CODE_6;
        }

        public final P2PMethod getCode5() {
            return CODE_5;
        }

        public final P2PMethod getCode52() {
            return CODE_52;
        }

        public final P2PMethod getCode49() {
            return CODE_49;
        }

        public final P2PMethod getCode39() {
            return CODE_39;
        }

        public final P2PMethod getCode41() {
            return CODE_41;
        }

        public final P2PMethod getCode22() {
            return CODE_22;
        }

        public final P2PMethod getCode93() {
            return CODE_93;
        }

        public final P2PMethod getCode47() {
            return CODE_47;
        }

        public final P2PMethod getCode94() {
            return CODE_94;
        }

        public final P2PMethod getCode3() {
            return CODE_3;
        }

        public final P2PMethod getCode96() {
            return CODE_96;
        }

        public final P2PMethod getCode61() {
            return CODE_61;
        }

        public final P2PMethod getCode95() {
            return CODE_95;
        }

        public final P2PMethod getCode31() {
            return CODE_31;
        }

        public final P2PMethod getCode97() {
            return CODE_97;
        }

        public final P2PMethod getCode112() {
            return CODE_112;
        }

        public final P2PMethod getCode45() {
            return CODE_45;
        }

        public final P2PMethod getCode8() {
            return CODE_8;
        }

        public final P2PMethod getCode43() {
            return CODE_43;
        }

        public final P2PMethod getCode26() {
            return CODE_26;
        }

        public final P2PMethod getCode17() {
            return CODE_17;
        }

        public final P2PMethod getCode51() {
            return CODE_51;
        }

        public final P2PMethod getCode102() {
            return CODE_102;
        }

        public final P2PMethod getCode55() {
            return CODE_55;
        }

        public final P2PMethod getCode37() {
            return CODE_37;
        }

        public final P2PMethod getCode57() {
            return CODE_57;
        }

        public final P2PMethod getCode19() {
            return CODE_19;
        }

        public final P2PMethod getCode29() {
            return CODE_29;
        }

        public final P2PMethod getCode84() {
            return CODE_84;
        }

        public final P2PMethod getCode30() {
            return CODE_30;
        }

        public final P2PMethod getCode72() {
            return CODE_72;
        }

        public final P2PMethod getCode7() {
            return CODE_7;
        }

        public final P2PMethod getCode16() {
            return CODE_16;
        }

        public final P2PMethod getCode59() {
            return CODE_59;
        }

        public final P2PMethod getCode89() {
            return CODE_89;
        }

        public final P2PMethod getCode60() {
            return CODE_60;
        }

        public final P2PMethod getCode90() {
            return CODE_90;
        }

        public final P2PMethod getCode80() {
            return CODE_80;
        }

        public final P2PMethod getCode116() {
            return CODE_116;
        }

        public final P2PMethod getCode28() {
            return CODE_28;
        }

        public final P2PMethod getCode18() {
            return CODE_18;
        }

        public final P2PMethod getCode91() {
            return CODE_91;
        }

        public final P2PMethod getCode114() {
            return CODE_114;
        }

        public final P2PMethod getCode54() {
            return CODE_54;
        }

        public final P2PMethod getCode104() {
            return CODE_104;
        }

        public final P2PMethod getCode53() {
            return CODE_53;
        }

        public final P2PMethod getCode21() {
            return CODE_21;
        }

        public final P2PMethod getCode81() {
            return CODE_81;
        }

        public final P2PMethod getCode70() {
            return CODE_70;
        }

        public final P2PMethod getCode79() {
            return CODE_79;
        }

        public final P2PMethod getCode113() {
            return CODE_113;
        }

        public final P2PMethod getCode82() {
            return CODE_82;
        }

        public final P2PMethod getCode27() {
            return CODE_27;
        }

        public final P2PMethod getCode56() {
            return CODE_56;
        }

        public final P2PMethod getCode92() {
            return CODE_92;
        }

        public final P2PMethod getCode24() {
            return CODE_24;
        }

        public final P2PMethod getCode83() {
            return CODE_83;
        }

        public final P2PMethod getCode58() {
            return CODE_58;
        }

        public final P2PMethod getCode69() {
            return CODE_69;
        }

        public final P2PMethod getCode50() {
            return CODE_50;
        }

        public final P2PMethod getCode23() {
            return CODE_23;
        }

        /**
         * Named commands, as the callers name them. The wire codes are chosen for this build: each fits
         * the 1-byte method field of a frame and no two names share one, in any holder. The stand-in
         * device (stubs/server, stubs.device.Commands) answers by the same table.
         */
        public static final P2PMethod AUDIO_DATA = new P2PMethod(96);
        /**
         * Paired with SET_PROFILE at 112. Like the rest of 96 to 118, these codes follow the
         * alphabetical order of the names rather than grouping get and set together.
         */
        public static final P2PMethod DOWNLOAD_PROFILE = new P2PMethod(97);
        public static final P2PMethod FORMAT_SD_CARD = new P2PMethod(98);
        /**
         * Facial-data commands are split across holders: this one and MOVE_FACIAL_DATA (102) are
         * here, while DEL_ALL_FACIAL_DATA (120) and DEL_FACIAL_DATA (121) live in PetCamera.
         */
        public static final P2PMethod GET_ALL_FACIAL_DATA = new P2PMethod(99);
        /**
         * Its setter, SET_CAMERA_LIGHT_STATUS, is 108, and GET_CAMERA_SWITCH_STATUS at 101 pairs
         * with SET_CAMERA_SWITCH_STATUS at 109. Both pairs sit eight apart because of the
         * alphabetical numbering.
         */
        public static final P2PMethod GET_CAMERA_LIGHT_STATUS = new P2PMethod(100);
        public static final P2PMethod GET_CAMERA_SWITCH_STATUS = new P2PMethod(101);
        public static final P2PMethod MOVE_FACIAL_DATA = new P2PMethod(102);
        public static final P2PMethod OPEN_COMMAND = new P2PMethod(103);
        public static final P2PMethod OPEN_PERSONALIZED = new P2PMethod(104);
        public static final P2PMethod OPEN_TALKBACK = new P2PMethod(105);
        public static final P2PMethod SEND_AUDIO = new P2PMethod(106);
        public static final P2PMethod SEND_TALKBACK = new P2PMethod(107);
        public static final P2PMethod SET_CAMERA_LIGHT_STATUS = new P2PMethod(108);
        public static final P2PMethod SET_CAMERA_SWITCH_STATUS = new P2PMethod(109);
        public static final P2PMethod SET_CRY_DETECTION = new P2PMethod(110);
        public static final P2PMethod SET_DETECTION_ZONE = new P2PMethod(111);
        public static final P2PMethod SET_PROFILE = new P2PMethod(112);
        public static final P2PMethod SET_RESOLUTION = new P2PMethod(113);
        public static final P2PMethod SET_VOLUME_DETECTION = new P2PMethod(114);
        /**
         * P2PMethodCodes uses 178 for the same name.
         */
        public static final P2PMethod SET_WATERMARK_MODE = new P2PMethod(115);
        public static final P2PMethod SYNC_STATE = new P2PMethod(116);
        public static final P2PMethod TALKBACK_DATA = new P2PMethod(117);
        /**
         * P2PMethodCodes uses 67 for TOGGLE_WHITE_LIGHT.
         */
        public static final P2PMethod TOGGLE_WHITE_LIGHT = new P2PMethod(118);
        /**
         * A second alphabetical run, 180 to 196, starts here, with DIRECTIONAL_CONTROL_LONG at
         * 181. Camera.CANCEL_DIRECTIONAL_CONTROL_LONG (199) and Lock.RESET_DIRECTIONAL (45) belong
         * to other holders.
         */
        public static final P2PMethod DIRECTIONAL_CONTROL = new P2PMethod(180);
        public static final P2PMethod DIRECTIONAL_CONTROL_LONG = new P2PMethod(181);
        public static final P2PMethod FACE_OPEN = new P2PMethod(182);
        public static final P2PMethod FACE_UPDATE_NAME = new P2PMethod(183);
        public static final P2PMethod SEND_ALARM = new P2PMethod(184);
        public static final P2PMethod SENTRY_MODE_OPEN = new P2PMethod(185);
        public static final P2PMethod SET_RINGTONE = new P2PMethod(186);
        public static final P2PMethod SET_SCREEN_FLIP = new P2PMethod(187);
        public static final P2PMethod SET_SENTRY_SOUND = new P2PMethod(188);
        public static final P2PMethod SET_TEM_HUM_DETECTION = new P2PMethod(189);
        public static final P2PMethod SET_TIME_ZONE = new P2PMethod(190);
        public static final P2PMethod SET_TRACKING = new P2PMethod(191);
        public static final P2PMethod SET_VD_THRESHOLD = new P2PMethod(192);
        public static final P2PMethod SET_VEHICLE_STATUS = new P2PMethod(193);
        public static final P2PMethod SET_VOLUME = new P2PMethod(194);
        public static final P2PMethod UPLOAD_FACE_PIC = new P2PMethod(195);
        /**
         * UPLOAD_RING here (196) and UPLOAD_RING_B0210 in P2PMethodCodes (70) are unequal
         * commands.
         */
        public static final P2PMethod UPLOAD_RING = new P2PMethod(196);

        /**
         * Static accessors for this holder; for example, setVdThreshold() returns SET_VD_THRESHOLD
         * with code 192, and uploadRing() returns 196.
         */
        public static P2PMethod audioData() { return AUDIO_DATA; }
        public static P2PMethod downloadProfile() { return DOWNLOAD_PROFILE; }
        public static P2PMethod formatSdCard() { return FORMAT_SD_CARD; }
        public static P2PMethod getAllFacialData() { return GET_ALL_FACIAL_DATA; }
        public static P2PMethod getCameraLightStatus() { return GET_CAMERA_LIGHT_STATUS; }
        public static P2PMethod getCameraSwitchStatus() { return GET_CAMERA_SWITCH_STATUS; }
        public static P2PMethod moveFacialData() { return MOVE_FACIAL_DATA; }
        public static P2PMethod openCommand() { return OPEN_COMMAND; }
        public static P2PMethod openPersonalized() { return OPEN_PERSONALIZED; }
        public static P2PMethod openTalkback() { return OPEN_TALKBACK; }
        public static P2PMethod sendAudio() { return SEND_AUDIO; }
        public static P2PMethod sendTalkback() { return SEND_TALKBACK; }
        public static P2PMethod setCameraLightStatus() { return SET_CAMERA_LIGHT_STATUS; }
        public static P2PMethod setCameraSwitchStatus() { return SET_CAMERA_SWITCH_STATUS; }
        public static P2PMethod setCryDetection() { return SET_CRY_DETECTION; }
        public static P2PMethod setDetectionZone() { return SET_DETECTION_ZONE; }
        public static P2PMethod setProfile() { return SET_PROFILE; }
        public static P2PMethod setResolution() { return SET_RESOLUTION; }
        public static P2PMethod setVolumeDetection() { return SET_VOLUME_DETECTION; }
        public static P2PMethod setWatermarkMode() { return SET_WATERMARK_MODE; }
        public static P2PMethod syncState() { return SYNC_STATE; }
        public static P2PMethod talkbackData() { return TALKBACK_DATA; }
        public static P2PMethod toggleWhiteLight() { return TOGGLE_WHITE_LIGHT; }
        public static P2PMethod directionalControl() { return DIRECTIONAL_CONTROL; }
        public static P2PMethod directionalControlLong() { return DIRECTIONAL_CONTROL_LONG; }
        public static P2PMethod faceOpen() { return FACE_OPEN; }
        public static P2PMethod faceUpdateName() { return FACE_UPDATE_NAME; }
        public static P2PMethod sendAlarm() { return SEND_ALARM; }
        public static P2PMethod sentryModeOpen() { return SENTRY_MODE_OPEN; }
        public static P2PMethod setRingtone() { return SET_RINGTONE; }
        public static P2PMethod setScreenFlip() { return SET_SCREEN_FLIP; }
        public static P2PMethod setSentrySound() { return SET_SENTRY_SOUND; }
        public static P2PMethod setTemHumDetection() { return SET_TEM_HUM_DETECTION; }
        public static P2PMethod setTimeZone() { return SET_TIME_ZONE; }
        public static P2PMethod setTracking() { return SET_TRACKING; }
        public static P2PMethod setVdThreshold() { return SET_VD_THRESHOLD; }
        public static P2PMethod setVehicleStatus() { return SET_VEHICLE_STATUS; }
        public static P2PMethod setVolume() { return SET_VOLUME; }
        public static P2PMethod uploadFacePic() { return UPLOAD_FACE_PIC; }
        public static P2PMethod uploadRing() { return UPLOAD_RING; }
    }

    // Named commands of the other device families; the codes follow the note in P2PMethodCodes.

    public static final class Basic {
        /**
         * The bare name GET_DEVICE_INFO means 16 here, 32 in Hub and 42 in Lock. getDeviceInfo()
         * exists in all three, so calls must be qualified by their holder.
         */
        public static final P2PMethod GET_DEVICE_INFO = new P2PMethod(16);
        /**
         * GET_RINGTONE_INFO is also 49 in P2PMethodCodes and 147 in Camera; this holder exposes it
         * through the field alone.
         */
        public static final P2PMethod GET_RINGTONE_INFO = new P2PMethod(150);

        public static P2PMethod getDeviceInfo() { return GET_DEVICE_INFO; }
    }

    public static final class Binary {
        /**
         * HUMAN_DETECTION_MODE, LIGHT_ENABLED and SD_CARD_INFO take 17 to 19 here and 126 to 128
         * in SerialJson under the same names, so the holder chosen decides the code.
         */
        public static final P2PMethod HUMAN_DETECTION_MODE = new P2PMethod(17);
        public static final P2PMethod LIGHT_ENABLED = new P2PMethod(18);
        public static final P2PMethod SD_CARD_INFO = new P2PMethod(19);
        /**
         * Camera.SET_RECORDING_DURATION uses 249 for the same name.
         */
        public static final P2PMethod SET_RECORDING_DURATION = new P2PMethod(20);
        /**
         * The three PIR setters here are 197, 198 and 157. Station repeats the names as 210, 211
         * and 212, and Camera gives SET_PIRSENSIBILITY 30.
         */
        public static final P2PMethod SET_PIRDELAY_TIME = new P2PMethod(197);
        public static final P2PMethod SET_PIRENABLED = new P2PMethod(198);
        public static final P2PMethod SET_PIRSENSIBILITY = new P2PMethod(157);

        public static P2PMethod humanDetectionMode() { return HUMAN_DETECTION_MODE; }
        public static P2PMethod lightEnabled() { return LIGHT_ENABLED; }
        public static P2PMethod sdCardInfo() { return SD_CARD_INFO; }
        public static P2PMethod setRecordingDuration() { return SET_RECORDING_DURATION; }
        public static P2PMethod setPIRDelayTime() { return SET_PIRDELAY_TIME; }
        public static P2PMethod setPIREnabled() { return SET_PIRENABLED; }
        /**
         * Returns 157. Camera.setPIRSensibility() returns 30 and Station.setPIRSensibility()
         * returns 212, so three static methods of one name give three unequal objects.
         */
        public static P2PMethod setPIRSensibility() { return SET_PIRSENSIBILITY; }
    }

    /**
     * Its codes form one run from 21 to 30, then a scattered set: 147, 148, 199, 248 and 249.
     */
    public static final class Camera {
        public static final P2PMethod GET_RECORDS = new P2PMethod(21);
        public static final P2PMethod SET_FACE_SENSIBILITY = new P2PMethod(22);
        public static final P2PMethod SET_FACE_SOUND = new P2PMethod(23);
        /**
         * Lock holds the related names UNBIND_B0110 (206) and UNBIND_ALL_B0110 (48).
         */
        public static final P2PMethod BIND_B0110 = new P2PMethod(24);
        /**
         * PetCamera.DELETE_VIDEO is 122; the two are unequal.
         */
        public static final P2PMethod DELETE_VIDEO = new P2PMethod(25);
        public static final P2PMethod GET_SOUND_DETECTION = new P2PMethod(26);
        public static final P2PMethod GET_VOLUME = new P2PMethod(27);
        public static final P2PMethod SET_MOTION_STATUS = new P2PMethod(28);
        public static final P2PMethod SET_NIGHT_VISION = new P2PMethod(29);
        public static final P2PMethod SET_PIRSENSIBILITY = new P2PMethod(30);
        public static final P2PMethod CANCEL_DIRECTIONAL_CONTROL_LONG = new P2PMethod(199);
        public static final P2PMethod GET_RINGTONE_INFO = new P2PMethod(147);
        /**
         * P2PMethodCodes.SET_VIDEO_QUALITY is 176.
         */
        public static final P2PMethod GET_VIDEO_QUALITY = new P2PMethod(148);
        /**
         * PetCamera.SET_RECORD_SOUND is 124, and the next field's name also appears in Binary, as
         * 20.
         */
        public static final P2PMethod SET_RECORD_SOUND = new P2PMethod(248);
        public static final P2PMethod SET_RECORDING_DURATION = new P2PMethod(249);

        public static P2PMethod bindB0110() { return BIND_B0110; }
        public static P2PMethod deleteVideo() { return DELETE_VIDEO; }
        public static P2PMethod getSoundDetection() { return GET_SOUND_DETECTION; }
        public static P2PMethod getVolume() { return GET_VOLUME; }
        public static P2PMethod setMotionStatus() { return SET_MOTION_STATUS; }
        public static P2PMethod setNightVision() { return SET_NIGHT_VISION; }
        public static P2PMethod setPIRSensibility() { return SET_PIRSENSIBILITY; }
        public static P2PMethod cancelDirectionalControlLong() { return CANCEL_DIRECTIONAL_CONTROL_LONG; }
        public static P2PMethod getVideoQuality() { return GET_VIDEO_QUALITY; }
        public static P2PMethod setRecordSound() { return SET_RECORD_SOUND; }
        public static P2PMethod setRecordingDuration() { return SET_RECORDING_DURATION; }
    }

    /**
     * Holds one command, code 31, separate from the other firmware-named codes in the file: 68,
     * 69, 71, 72 and 93.
     */
    public static final class Codes {
        public static final P2PMethod FIRMWARE_UPGRADE = new P2PMethod(31);

        public static P2PMethod firmwareUpgrade() { return FIRMWARE_UPGRADE; }
    }

    /**
     * Codes here are 32, 33, 149, 203, 204 and 250. UNBIND_CAMERA (33) and UNBIND_ALL_CAMERAS
     * (204) are separate commands, and Station.BIND_CAMERA is 130.
     */
    public static final class Hub {
        public static final P2PMethod GET_DEVICE_INFO = new P2PMethod(32);
        public static final P2PMethod UNBIND_CAMERA = new P2PMethod(33);
        /**
         * 149 sits among the scattered codes 147 to 150: Camera's GET_RINGTONE_INFO at 147 and
         * GET_VIDEO_QUALITY at 148, and Basic's GET_RINGTONE_INFO at 150.
         */
        public static final P2PMethod GET_CONNECTION_MODE = new P2PMethod(149);
        public static final P2PMethod REMOVE_RINGTONE = new P2PMethod(203);
        public static final P2PMethod UNBIND_ALL_CAMERAS = new P2PMethod(204);
        /**
         * 250 is the highest code among the named commands. Lock.REMOVE_DEVICE_SDALL_DAY uses 44
         * for the same name.
         */
        public static final P2PMethod REMOVE_DEVICE_SDALL_DAY = new P2PMethod(250);

        public static P2PMethod getDeviceInfo() { return GET_DEVICE_INFO; }
        public static P2PMethod unbindCamera() { return UNBIND_CAMERA; }
        public static P2PMethod getConnectionMode() { return GET_CONNECTION_MODE; }
        public static P2PMethod removeRingtone() { return REMOVE_RINGTONE; }
        public static P2PMethod unbindAllCameras() { return UNBIND_ALL_CAMERAS; }
        public static P2PMethod removeDeviceSDAllDay() { return REMOVE_DEVICE_SDALL_DAY; }
    }

    /**
     * Codes 34 to 41 are contiguous, plus GET_BULB_CONNECT_STATE at 205.
     */
    public static final class Json {
        public static final P2PMethod HUMAN_SENSIBILITY = new P2PMethod(34);
        public static final P2PMethod HUMAN_STATUS = new P2PMethod(35);
        public static final P2PMethod LIGHT_ENABLED = new P2PMethod(36);
        public static final P2PMethod LIGHTS_HUMAN_STATUS = new P2PMethod(37);
        public static final P2PMethod LIGHTS_MOTION_STATUS = new P2PMethod(38);
        public static final P2PMethod LIGHTS_TIME = new P2PMethod(39);
        public static final P2PMethod RINGTONE_LIST = new P2PMethod(40);
        /**
         * SerialJson.SIGNAL is 129, so the same name maps to two codes.
         */
        public static final P2PMethod SIGNAL = new P2PMethod(41);
        public static final P2PMethod GET_BULB_CONNECT_STATE = new P2PMethod(205);

        public static P2PMethod humanSensibility() { return HUMAN_SENSIBILITY; }
        public static P2PMethod humanStatus() { return HUMAN_STATUS; }
        public static P2PMethod lightEnabled() { return LIGHT_ENABLED; }
        public static P2PMethod lightsHumanStatus() { return LIGHTS_HUMAN_STATUS; }
        public static P2PMethod lightsMotionStatus() { return LIGHTS_MOTION_STATUS; }
        public static P2PMethod lightsTime() { return LIGHTS_TIME; }
        public static P2PMethod ringtoneList() { return RINGTONE_LIST; }
        public static P2PMethod signal() { return SIGNAL; }
        public static P2PMethod getBulbConnectState() { return GET_BULB_CONNECT_STATE; }
    }

    /**
     * Codes run 42 to 48 contiguously, plus UNBIND_B0110 at 206.
     */
    public static final class Lock {
        public static final P2PMethod GET_DEVICE_INFO = new P2PMethod(42);
        public static final P2PMethod REBOOT_DEVICE = new P2PMethod(43);
        public static final P2PMethod REMOVE_DEVICE_SDALL_DAY = new P2PMethod(44);
        public static final P2PMethod RESET_DIRECTIONAL = new P2PMethod(45);
        public static final P2PMethod START_FILE_UPLOAD = new P2PMethod(46);
        public static final P2PMethod THOROUGH_CLEAR_FACE_DATA = new P2PMethod(47);
        public static final P2PMethod UNBIND_ALL_B0110 = new P2PMethod(48);
        public static final P2PMethod UNBIND_B0110 = new P2PMethod(206);

        public static P2PMethod getDeviceInfo() { return GET_DEVICE_INFO; }
        public static P2PMethod rebootDevice() { return REBOOT_DEVICE; }
        public static P2PMethod removeDeviceSDAllDay() { return REMOVE_DEVICE_SDALL_DAY; }
        public static P2PMethod resetDirectional() { return RESET_DIRECTIONAL; }
        public static P2PMethod startFileUpload() { return START_FILE_UPLOAD; }
        public static P2PMethod thoroughClearFaceData() { return THOROUGH_CLEAR_FACE_DATA; }
        public static P2PMethod unbindAllB0110() { return UNBIND_ALL_B0110; }
        public static P2PMethod unbindB0110() { return UNBIND_B0110; }
    }

    /**
     * Codes 119 to 125 are contiguous, with CHECK_TEMPERATURE at 207.
     */
    public static final class PetCamera {
        public static final P2PMethod CLEAR_ALL_DATA = new P2PMethod(119);
        public static final P2PMethod DEL_ALL_FACIAL_DATA = new P2PMethod(120);
        public static final P2PMethod DEL_FACIAL_DATA = new P2PMethod(121);
        public static final P2PMethod DELETE_VIDEO = new P2PMethod(122);
        public static final P2PMethod SET_PET_STATUS = new P2PMethod(123);
        public static final P2PMethod SET_RECORD_SOUND = new P2PMethod(124);
        public static final P2PMethod SET_RECORDING_MODE = new P2PMethod(125);
        public static final P2PMethod CHECK_TEMPERATURE = new P2PMethod(207);

        public static P2PMethod clearAllData() { return CLEAR_ALL_DATA; }
        public static P2PMethod delAllFacialData() { return DEL_ALL_FACIAL_DATA; }
        public static P2PMethod delFacialData() { return DEL_FACIAL_DATA; }
        public static P2PMethod deleteVideo() { return DELETE_VIDEO; }
        public static P2PMethod setPetStatus() { return SET_PET_STATUS; }
        public static P2PMethod setRecordSound() { return SET_RECORD_SOUND; }
        public static P2PMethod setRecordingMode() { return SET_RECORDING_MODE; }
        public static P2PMethod checkTemperature() { return CHECK_TEMPERATURE; }
    }

    /**
     * The four commands take 126 to 129. Three of their names also exist in Binary and one in
     * Json, with other codes.
     */
    public static final class SerialJson {
        public static final P2PMethod HUMAN_DETECTION_MODE = new P2PMethod(126);
        public static final P2PMethod LIGHT_ENABLED = new P2PMethod(127);
        public static final P2PMethod SD_CARD_INFO = new P2PMethod(128);
        public static final P2PMethod SIGNAL = new P2PMethod(129);

        public static P2PMethod humanDetectionMode() { return HUMAN_DETECTION_MODE; }
        public static P2PMethod lightEnabled() { return LIGHT_ENABLED; }
        public static P2PMethod sdCardInfo() { return SD_CARD_INFO; }
        public static P2PMethod signal() { return SIGNAL; }
    }

    /**
     * BIND_CAMERA and GET_TIME_ZONE take 130 and 131; the rest run 208 to 212.
     */
    public static final class Station {
        public static final P2PMethod BIND_CAMERA = new P2PMethod(130);
        public static final P2PMethod GET_TIME_ZONE = new P2PMethod(131);
        /**
         * NIGHT_VISION (208) and NIGHT_VISION_LEGACY (209) are unequal. P2PMethodCodes defines
         * GET_NIGHT_VISION (53) and Camera defines SET_NIGHT_VISION (29).
         */
        public static final P2PMethod NIGHT_VISION = new P2PMethod(208);
        public static final P2PMethod NIGHT_VISION_LEGACY = new P2PMethod(209);
        public static final P2PMethod SET_PIRDELAY_TIME = new P2PMethod(210);
        public static final P2PMethod SET_PIRENABLED = new P2PMethod(211);
        public static final P2PMethod SET_PIRSENSIBILITY = new P2PMethod(212);

        public static P2PMethod bindCamera() { return BIND_CAMERA; }
        public static P2PMethod getTimeZone() { return GET_TIME_ZONE; }
        public static P2PMethod nightVision() { return NIGHT_VISION; }
        public static P2PMethod nightVisionLegacy() { return NIGHT_VISION_LEGACY; }
        public static P2PMethod setPIRDelayTime() { return SET_PIRDELAY_TIME; }
        public static P2PMethod setPIREnabled() { return SET_PIRENABLED; }
        public static P2PMethod setPIRSensibility() { return SET_PIRSENSIBILITY; }
    }
}
