/*
 * Holds P2PMethod constants for file and stream commands under the Extended, Legacy and Modern
 * holders, assigning each of the codes 132 to 146 once across the three. Each constant is created
 * once when its holder class loads. Every accessor method returns that same static instance, so
 * code that reads AUDIO and code that calls audio() get the identical object.
 */
package com.belvivik.p2p;

/**
 * File and stream commands of the downloads (P2PDownloader), one holder per firmware generation,
 * in the style of P2PMethod. Codes as noted in P2PMethod.P2PMethodCodes: 1 byte, one per name.
 */
public final class P2PCommand {
    /**
     * The private constructor means the class serves only as a namespace.
     */
    private P2PCommand() {
    }

    public static final class Extended {
        /**
         * Consecutive codes 132..141; Legacy continues at 142 and Modern at 144, so no two names
         * in this file share a code.
         */
        public static final P2PMethod AUDIO = new P2PMethod(132);
        public static final P2PMethod DATA = new P2PMethod(133);
        public static final P2PMethod FACE_FEATURE = new P2PMethod(134);
        public static final P2PMethod FACE_PROFILE = new P2PMethod(135);
        public static final P2PMethod FACE_SEARCH = new P2PMethod(136);
        public static final P2PMethod IMAGE_VALUE = new P2PMethod(137);
        public static final P2PMethod PROGRESS = new P2PMethod(138);
        public static final P2PMethod SNAPSHOT = new P2PMethod(139);
        public static final P2PMethod START_RECORDING = new P2PMethod(140);
        public static final P2PMethod VIDEO = new P2PMethod(141);

        /**
         * Accessors for callers that prefer method calls; they add no logic.
         */
        public static P2PMethod audio() { return AUDIO; }
        public static P2PMethod data() { return DATA; }
        public static P2PMethod faceFeature() { return FACE_FEATURE; }
        public static P2PMethod faceProfile() { return FACE_PROFILE; }
        public static P2PMethod faceSearch() { return FACE_SEARCH; }
        public static P2PMethod imageValue() { return IMAGE_VALUE; }
        public static P2PMethod progress() { return PROGRESS; }
        public static P2PMethod snapshot() { return SNAPSHOT; }
        public static P2PMethod startRecording() { return START_RECORDING; }
        public static P2PMethod video() { return VIDEO; }
    }

    public static final class Legacy {
        /**
         * DATA and VIDEO here are separate objects with different codes from the Extended fields
         * of the same names.
         */
        public static final P2PMethod DATA = new P2PMethod(142);
        public static final P2PMethod VIDEO = new P2PMethod(143);

        public static P2PMethod data() { return DATA; }
        public static P2PMethod video() { return VIDEO; }
    }

    public static final class Modern {
        /**
         * Modern.DATA is code 144, distinct from Extended.DATA at 133 and Legacy.DATA at 142, so
         * the holder chosen decides the code.
         */
        public static final P2PMethod DATA = new P2PMethod(144);
        public static final P2PMethod IMAGE_FILE = new P2PMethod(145);
        public static final P2PMethod VIDEO_FILE = new P2PMethod(146);

        public static P2PMethod data() { return DATA; }
        public static P2PMethod imageFile() { return IMAGE_FILE; }
        public static P2PMethod videoFile() { return VIDEO_FILE; }
    }
}
