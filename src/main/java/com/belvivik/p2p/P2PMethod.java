package com.belvivik.p2p;

/**
 * An immutable wrapper for one int code. Identity comes only from value. Two instances with the
 * same number are equal and hash alike, whichever constant or holder class they came from.
 */
public final class P2PMethod {
    /**
     * Public and final, so it can be read directly but never reassigned. The hash therefore stays
     * fixed while the object is in a set or used as a map key.
     */
    public final int value;

    /**
     * Any int is accepted, including zero, negatives and numbers no holder class defines. Nothing
     * checks the range.
     */
    public P2PMethod(int i) {
        this.value = i;
    }

    public final int getValue() {
        return this.value;
    }

    /**
     * Compares numbers, not instances. CODE_45.equals(CODE_45_ALIAS) is true, though CODE_45 ==
     * CODE_45_ALIAS is false. Use equals, not ==, whenever a value may come from another holder or
     * from the constructor.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        else if (!(object instanceof P2PMethod)) {
            // instanceof is false for null, so equals(null) returns false here. Because the class
            // is final, no subclass can make this check asymmetric.
            return false;
        } else {
            P2PMethod other = (P2PMethod) object;
            return this.value == other.value;
        }
    }

    /**
     * Returns the code itself, which keeps it consistent with equals. CODE_45 and CODE_45_ALIAS
     * both hash to 45. Putting both into a HashMap keeps a single entry, with the second put
     * replacing the first value.
     */
    @Override
    public int hashCode() {
        return this.value;
    }

    /**
     * Shows only the number. new P2PMethod(45) prints P2PMethod(value=45), and so do CODE_45,
     * CODE_45_ALIAS and the 45 of every holder. A log line cannot tell which of them was used.
     */
    @Override
    public String toString() {
        return "P2PMethod(value=" + this.value + ")";
    }

    // Constants are named after their numeric code.
    public static final class P2PMethodCodes {
        /**
         * Declared before the constants, so it is built while every CODE_ field below is still
         * null. A constructor that read them would see null. The getters read the fields at call
         * time, after class setup, so they are not affected.
         */
        public static final P2PMethodCodes INSTANCE = new P2PMethodCodes();
        /**
         * Created once, when this holder class is first used, and then shared. Every read of
         * CODE_1 returns this one object.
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
         * CODE_45 and the alias below are distinct objects that compare equal. A test with ==
         * treats them as different; equals and hash collections treat them as one.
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
        /**
         * No getter in this class returns CODE_62, CODE_63 or CODE_64. They are reached only
         * through the static fields.
         */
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
         * Each getter returns the shared static object, so repeated calls give the same instance.
         * The getters follow no numeric order, so look them up by name.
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
         * Returns a different object from getCode45(), although the two are equal by equals and
         * hashCode.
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
    }

    // Constants are named after their numeric code.
    public static final class P2PMethodCodes2 {
        /**
         * Built before the constants below, as in P2PMethodCodes, so a constructor reading them
         * would see null. Numbers shared with the other holders produce equal objects, so
         * comparison cannot trace a value back to its holder.
         */
        public static final P2PMethodCodes2 INSTANCE = new P2PMethodCodes2();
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
         * The values jump from 38 straight to 1002. Each still hashes to itself, so
         * CODE_1002.hashCode() is 1002.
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
         * Unlike P2PMethodCodes, every constant in this class has a getter, and each returns the
         * shared static object.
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
    }

    // Constants are named after their numeric code.
    public static final class P2PMethodCodes3 {
        /**
         * Built before the CODE_ fields, as in the other holders. Its constants reuse numbers
         * found in both other holders but are separate objects; only equals matches them across
         * holders.
         */
        public static final P2PMethodCodes3 INSTANCE = new P2PMethodCodes3();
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
        /**
         * No getter in this class returns CODE_36 or CODE_44. They are reached only through the
         * static fields.
         */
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
         * The getters again return the shared static object and follow no numeric order.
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
    }
}
