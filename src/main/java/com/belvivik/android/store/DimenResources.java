/*
 * Copies each dimen resource ID from this package's R class into a public static int field of the
 * same name, so other code can reach the IDs through DimenResources instead of R.dimen. Every
 * field is assigned once, in textual order, when the JVM first initializes the class, by reading
 * the matching R.dimen value. Nothing here turns an ID into a size: callers still pass the int to
 * Android's Resources or to a view or layout API that takes a dimension resource. The only state
 * is these copies, and no call order is needed beyond ordinary class initialization.
 */
package com.belvivik.android.store;

/**
 * The class is abstract but declares no abstract members, so it cannot be created with new, yet it
 * can still be subclassed. A subclass inherits these static fields: DimenResources.dp_10 and
 * SomeSubclass.dp_10 name the same storage. Reading a field through a subclass name initializes
 * only DimenResources, not the subclass. The first read of any field runs every initializer in
 * this class at once, so one lookup loads the IDs for all listed names.
 */
public abstract class DimenResources {
    /**
     * R here is com.belvivik.android.store.R, because the file imports no other R. Moving this
     * class to another package changes which R is meant, or breaks every line. Each field compiles
     * only while a dimen resource of exactly that name exists, so renaming or deleting a resource
     * fails the build here rather than at runtime.
     */
    public static int design_bottom_navigation_active_text_size= R.dimen.design_bottom_navigation_active_text_size;
    /**
     * This field and the one above sit ahead of the dp_ block only because of name order. Like
     * every field here, it holds a resource ID and not a size. Its pixel value lives in the
     * resource XML, so editing that XML changes every user of the ID without touching this file.
     */
    public static int design_bottom_navigation_text_size= R.dimen.design_bottom_navigation_text_size;
    /**
     * The fields are not final, so each read goes to the field at runtime instead of being inlined
     * as a constant. For the same reason, none of them can serve as a switch case label or an
     * annotation value; code that needs a compile-time constant must use something else. Declaring
     * two fields with the same name is a compile error, so a duplicate line added here fails the
     * build.
     */
    public static int dp_0= R.dimen.dp_0;
    /**
     * The field name is the resource name verbatim, extra underscore segments included, because
     * the initializer reads R.dimen by exactly that identifier. Renaming the field alone still
     * compiles but breaks callers; renaming only the resource breaks this line.
     */
    public static int dp_0_1= R.dimen.dp_0_1;
    public static int dp_0_5= R.dimen.dp_0_5;
    public static int dp_1= R.dimen.dp_1;
    /**
     * The list follows plain character order of names, not numeric order, which is why dp_10 comes
     * after dp_1 and before dp_100. Keeping that order puts a new name at a predictable spot and
     * makes a duplicate or missing name easy to see.
     */
    public static int dp_10= R.dimen.dp_10;
    public static int dp_100= R.dimen.dp_100;
    public static int dp_101= R.dimen.dp_101;
    public static int dp_102= R.dimen.dp_102;
    public static int dp_103= R.dimen.dp_103;
    public static int dp_104= R.dimen.dp_104;
    /**
     * This field sorts after dp_104 and before dp_105. It shares the prefix "dp_104", and the
     * shorter name dp_104 comes first. Against dp_105, the fifth character '4' is lower than '5'.
     */
    public static int dp_104_5= R.dimen.dp_104_5;
    public static int dp_105= R.dimen.dp_105;
    public static int dp_106= R.dimen.dp_106;
    public static int dp_107= R.dimen.dp_107;
    public static int dp_108= R.dimen.dp_108;
    public static int dp_109= R.dimen.dp_109;
    public static int dp_11= R.dimen.dp_11;
    public static int dp_110= R.dimen.dp_110;
    public static int dp_111= R.dimen.dp_111;
    public static int dp_112= R.dimen.dp_112;
    public static int dp_113= R.dimen.dp_113;
    public static int dp_114= R.dimen.dp_114;
    public static int dp_115= R.dimen.dp_115;
    public static int dp_116= R.dimen.dp_116;
    public static int dp_117= R.dimen.dp_117;
    public static int dp_118= R.dimen.dp_118;
    public static int dp_119= R.dimen.dp_119;
    public static int dp_12= R.dimen.dp_12;
    public static int dp_120= R.dimen.dp_120;
    public static int dp_121= R.dimen.dp_121;
    public static int dp_122= R.dimen.dp_122;
    public static int dp_123= R.dimen.dp_123;
    public static int dp_124= R.dimen.dp_124;
    public static int dp_125= R.dimen.dp_125;
    public static int dp_126= R.dimen.dp_126;
    public static int dp_127= R.dimen.dp_127;
    public static int dp_128= R.dimen.dp_128;
    public static int dp_129= R.dimen.dp_129;
    public static int dp_13= R.dimen.dp_13;
    public static int dp_130= R.dimen.dp_130;
    public static int dp_131= R.dimen.dp_131;
    public static int dp_132= R.dimen.dp_132;
    public static int dp_133= R.dimen.dp_133;
    public static int dp_134= R.dimen.dp_134;
    /**
     * Placed by the same rule as dp_104_5: after the name it extends, and before the next whole
     * number.
     */
    public static int dp_134_5= R.dimen.dp_134_5;
    public static int dp_135= R.dimen.dp_135;
    public static int dp_136= R.dimen.dp_136;
    public static int dp_137= R.dimen.dp_137;
    public static int dp_138= R.dimen.dp_138;
    public static int dp_139= R.dimen.dp_139;
    public static int dp_14= R.dimen.dp_14;
    public static int dp_140= R.dimen.dp_140;
    public static int dp_141= R.dimen.dp_141;
    public static int dp_142= R.dimen.dp_142;
    public static int dp_143= R.dimen.dp_143;
    public static int dp_144= R.dimen.dp_144;
    public static int dp_145= R.dimen.dp_145;
    public static int dp_146= R.dimen.dp_146;
    public static int dp_147= R.dimen.dp_147;
    public static int dp_148= R.dimen.dp_148;
    public static int dp_149= R.dimen.dp_149;
    public static int dp_15= R.dimen.dp_15;
    public static int dp_150= R.dimen.dp_150;
    public static int dp_151= R.dimen.dp_151;
    public static int dp_152= R.dimen.dp_152;
    public static int dp_153= R.dimen.dp_153;
    public static int dp_154= R.dimen.dp_154;
    public static int dp_155= R.dimen.dp_155;
    public static int dp_156= R.dimen.dp_156;
    public static int dp_157= R.dimen.dp_157;
    public static int dp_158= R.dimen.dp_158;
    public static int dp_159= R.dimen.dp_159;
    public static int dp_16= R.dimen.dp_16;
    public static int dp_160= R.dimen.dp_160;
    public static int dp_161= R.dimen.dp_161;
    public static int dp_162= R.dimen.dp_162;
    public static int dp_163= R.dimen.dp_163;
    public static int dp_164= R.dimen.dp_164;
    public static int dp_165= R.dimen.dp_165;
    public static int dp_166= R.dimen.dp_166;
    public static int dp_167= R.dimen.dp_167;
    public static int dp_168= R.dimen.dp_168;
    public static int dp_169= R.dimen.dp_169;
    public static int dp_17= R.dimen.dp_17;
    public static int dp_170= R.dimen.dp_170;
    public static int dp_171= R.dimen.dp_171;
    public static int dp_172= R.dimen.dp_172;
    public static int dp_173= R.dimen.dp_173;
    public static int dp_174= R.dimen.dp_174;
    public static int dp_175= R.dimen.dp_175;
    public static int dp_176= R.dimen.dp_176;
    public static int dp_177= R.dimen.dp_177;
    public static int dp_178= R.dimen.dp_178;
    public static int dp_179= R.dimen.dp_179;
    public static int dp_18= R.dimen.dp_18;
    public static int dp_180= R.dimen.dp_180;
    public static int dp_181= R.dimen.dp_181;
    public static int dp_182= R.dimen.dp_182;
    public static int dp_183= R.dimen.dp_183;
    public static int dp_184= R.dimen.dp_184;
    public static int dp_185= R.dimen.dp_185;
    public static int dp_186= R.dimen.dp_186;
    public static int dp_187= R.dimen.dp_187;
    public static int dp_188= R.dimen.dp_188;
    public static int dp_189= R.dimen.dp_189;
    public static int dp_19= R.dimen.dp_19;
    public static int dp_190= R.dimen.dp_190;
    public static int dp_191= R.dimen.dp_191;
    public static int dp_191_25= R.dimen.dp_191_25;
    public static int dp_192= R.dimen.dp_192;
    public static int dp_193= R.dimen.dp_193;
    public static int dp_194= R.dimen.dp_194;
    public static int dp_195= R.dimen.dp_195;
    public static int dp_196= R.dimen.dp_196;
    public static int dp_197= R.dimen.dp_197;
    public static int dp_198= R.dimen.dp_198;
    public static int dp_199= R.dimen.dp_199;
    /**
     * This field lands after dp_199, not next to dp_1. Underscore (0x5F) sorts above every digit
     * (0x30 to 0x39), so "dp_1_" follows all names that continue "dp_1" with a digit.
     */
    public static int dp_1_5= R.dimen.dp_1_5;
    /**
     * After the dp_1 names that continue with digits or an underscore, order returns to dp_2, then
     * dp_20, dp_200 and so on.
     */
    public static int dp_2= R.dimen.dp_2;
    public static int dp_20= R.dimen.dp_20;
    public static int dp_200= R.dimen.dp_200;
    public static int dp_201= R.dimen.dp_201;
    public static int dp_202= R.dimen.dp_202;
    public static int dp_203= R.dimen.dp_203;
    public static int dp_204= R.dimen.dp_204;
    public static int dp_205= R.dimen.dp_205;
    public static int dp_206= R.dimen.dp_206;
    public static int dp_207= R.dimen.dp_207;
    public static int dp_208= R.dimen.dp_208;
    public static int dp_209= R.dimen.dp_209;
    public static int dp_21= R.dimen.dp_21;
    public static int dp_210= R.dimen.dp_210;
    public static int dp_211= R.dimen.dp_211;
    public static int dp_212= R.dimen.dp_212;
    public static int dp_213= R.dimen.dp_213;
    public static int dp_214= R.dimen.dp_214;
    public static int dp_215= R.dimen.dp_215;
    public static int dp_216= R.dimen.dp_216;
    public static int dp_217= R.dimen.dp_217;
    public static int dp_218= R.dimen.dp_218;
    public static int dp_219= R.dimen.dp_219;
    public static int dp_22= R.dimen.dp_22;
    public static int dp_220= R.dimen.dp_220;
    public static int dp_221= R.dimen.dp_221;
    public static int dp_222= R.dimen.dp_222;
    public static int dp_223= R.dimen.dp_223;
    public static int dp_224= R.dimen.dp_224;
    public static int dp_225= R.dimen.dp_225;
    public static int dp_226= R.dimen.dp_226;
    public static int dp_227= R.dimen.dp_227;
    public static int dp_228= R.dimen.dp_228;
    public static int dp_229= R.dimen.dp_229;
    public static int dp_23= R.dimen.dp_23;
    public static int dp_230= R.dimen.dp_230;
    public static int dp_231= R.dimen.dp_231;
    public static int dp_232= R.dimen.dp_232;
    public static int dp_233= R.dimen.dp_233;
    public static int dp_234= R.dimen.dp_234;
    public static int dp_235= R.dimen.dp_235;
    public static int dp_236= R.dimen.dp_236;
    public static int dp_237= R.dimen.dp_237;
    public static int dp_238= R.dimen.dp_238;
    public static int dp_239= R.dimen.dp_239;
    public static int dp_24= R.dimen.dp_24;
    public static int dp_240= R.dimen.dp_240;
    public static int dp_241= R.dimen.dp_241;
    public static int dp_242= R.dimen.dp_242;
    public static int dp_243= R.dimen.dp_243;
    public static int dp_244= R.dimen.dp_244;
    public static int dp_245= R.dimen.dp_245;
    public static int dp_246= R.dimen.dp_246;
    public static int dp_247= R.dimen.dp_247;
    public static int dp_248= R.dimen.dp_248;
    public static int dp_249= R.dimen.dp_249;
    public static int dp_25= R.dimen.dp_25;
    public static int dp_250= R.dimen.dp_250;
    public static int dp_251= R.dimen.dp_251;
    public static int dp_252= R.dimen.dp_252;
    public static int dp_253= R.dimen.dp_253;
    public static int dp_254= R.dimen.dp_254;
    public static int dp_255= R.dimen.dp_255;
    public static int dp_256= R.dimen.dp_256;
    public static int dp_257= R.dimen.dp_257;
    public static int dp_258= R.dimen.dp_258;
    public static int dp_259= R.dimen.dp_259;
    public static int dp_26= R.dimen.dp_26;
    public static int dp_260= R.dimen.dp_260;
    public static int dp_261= R.dimen.dp_261;
    public static int dp_262= R.dimen.dp_262;
    public static int dp_263= R.dimen.dp_263;
    public static int dp_264= R.dimen.dp_264;
    public static int dp_265= R.dimen.dp_265;
    public static int dp_266= R.dimen.dp_266;
    public static int dp_267= R.dimen.dp_267;
    public static int dp_268= R.dimen.dp_268;
    public static int dp_269= R.dimen.dp_269;
    public static int dp_27= R.dimen.dp_27;
    public static int dp_270= R.dimen.dp_270;
    public static int dp_271= R.dimen.dp_271;
    public static int dp_272= R.dimen.dp_272;
    public static int dp_273= R.dimen.dp_273;
    public static int dp_274= R.dimen.dp_274;
    public static int dp_275= R.dimen.dp_275;
    public static int dp_276= R.dimen.dp_276;
    public static int dp_277= R.dimen.dp_277;
    public static int dp_278= R.dimen.dp_278;
    public static int dp_279= R.dimen.dp_279;
    public static int dp_28= R.dimen.dp_28;
    public static int dp_280= R.dimen.dp_280;
    public static int dp_281= R.dimen.dp_281;
    public static int dp_282= R.dimen.dp_282;
    public static int dp_283= R.dimen.dp_283;
    public static int dp_284= R.dimen.dp_284;
    public static int dp_285= R.dimen.dp_285;
    public static int dp_286= R.dimen.dp_286;
    public static int dp_287= R.dimen.dp_287;
    public static int dp_288= R.dimen.dp_288;
    public static int dp_289= R.dimen.dp_289;
    public static int dp_29= R.dimen.dp_29;
    public static int dp_290= R.dimen.dp_290;
    public static int dp_291= R.dimen.dp_291;
    public static int dp_292= R.dimen.dp_292;
    public static int dp_293= R.dimen.dp_293;
    public static int dp_294= R.dimen.dp_294;
    public static int dp_295= R.dimen.dp_295;
    public static int dp_296= R.dimen.dp_296;
    public static int dp_297= R.dimen.dp_297;
    public static int dp_298= R.dimen.dp_298;
    public static int dp_299= R.dimen.dp_299;
    /**
     * Like dp_1_5, this name follows the whole run of dp_2 names ending at dp_299, because of
     * where the underscore sorts.
     */
    public static int dp_2_5= R.dimen.dp_2_5;
    public static int dp_3= R.dimen.dp_3;
    public static int dp_30= R.dimen.dp_30;
    public static int dp_300= R.dimen.dp_300;
    public static int dp_301= R.dimen.dp_301;
    public static int dp_302= R.dimen.dp_302;
    public static int dp_303= R.dimen.dp_303;
    public static int dp_304= R.dimen.dp_304;
    public static int dp_305= R.dimen.dp_305;
    public static int dp_306= R.dimen.dp_306;
    public static int dp_307= R.dimen.dp_307;
    public static int dp_308= R.dimen.dp_308;
    public static int dp_309= R.dimen.dp_309;
    public static int dp_31= R.dimen.dp_31;
    public static int dp_310= R.dimen.dp_310;
    public static int dp_311= R.dimen.dp_311;
    public static int dp_312= R.dimen.dp_312;
    public static int dp_313= R.dimen.dp_313;
    public static int dp_314= R.dimen.dp_314;
    public static int dp_315= R.dimen.dp_315;
    public static int dp_316= R.dimen.dp_316;
    public static int dp_317= R.dimen.dp_317;
    public static int dp_318= R.dimen.dp_318;
    public static int dp_319= R.dimen.dp_319;
    public static int dp_32= R.dimen.dp_32;
    public static int dp_320= R.dimen.dp_320;
    public static int dp_321= R.dimen.dp_321;
    public static int dp_322= R.dimen.dp_322;
    public static int dp_323= R.dimen.dp_323;
    public static int dp_324= R.dimen.dp_324;
    public static int dp_325= R.dimen.dp_325;
    public static int dp_326= R.dimen.dp_326;
    public static int dp_327= R.dimen.dp_327;
    public static int dp_328= R.dimen.dp_328;
    public static int dp_329= R.dimen.dp_329;
    public static int dp_33= R.dimen.dp_33;
    public static int dp_330= R.dimen.dp_330;
    public static int dp_331= R.dimen.dp_331;
    public static int dp_332= R.dimen.dp_332;
    public static int dp_333= R.dimen.dp_333;
    public static int dp_334= R.dimen.dp_334;
    public static int dp_335= R.dimen.dp_335;
    public static int dp_336= R.dimen.dp_336;
    public static int dp_337= R.dimen.dp_337;
    public static int dp_338= R.dimen.dp_338;
    public static int dp_339= R.dimen.dp_339;
    public static int dp_34= R.dimen.dp_34;
    public static int dp_340= R.dimen.dp_340;
    public static int dp_341= R.dimen.dp_341;
    public static int dp_342= R.dimen.dp_342;
    public static int dp_343= R.dimen.dp_343;
    public static int dp_344= R.dimen.dp_344;
    public static int dp_345= R.dimen.dp_345;
    public static int dp_346= R.dimen.dp_346;
    public static int dp_347= R.dimen.dp_347;
    public static int dp_348= R.dimen.dp_348;
    public static int dp_349= R.dimen.dp_349;
    public static int dp_35= R.dimen.dp_35;
    public static int dp_350= R.dimen.dp_350;
    public static int dp_351= R.dimen.dp_351;
    public static int dp_352= R.dimen.dp_352;
    public static int dp_353= R.dimen.dp_353;
    public static int dp_354= R.dimen.dp_354;
    public static int dp_355= R.dimen.dp_355;
    public static int dp_356= R.dimen.dp_356;
    public static int dp_357= R.dimen.dp_357;
    public static int dp_358= R.dimen.dp_358;
    public static int dp_359= R.dimen.dp_359;
    public static int dp_36= R.dimen.dp_36;
    public static int dp_360= R.dimen.dp_360;
    /**
     * The names stop running through every number here: dp_365 follows dp_360 directly. A size
     * with no field in this class has no DimenResources entry. Code referring to such a name fails
     * to compile until both a dimen resource and a field of that name exist.
     */
    public static int dp_365= R.dimen.dp_365;
    public static int dp_37= R.dimen.dp_37;
    public static int dp_370= R.dimen.dp_370;
    public static int dp_38= R.dimen.dp_38;
    public static int dp_39= R.dimen.dp_39;
    public static int dp_3_5= R.dimen.dp_3_5;
    public static int dp_4= R.dimen.dp_4;
    public static int dp_40= R.dimen.dp_40;
    /**
     * dp_400 falls between dp_40 and dp_41, again by character order and not by value.
     */
    public static int dp_400= R.dimen.dp_400;
    public static int dp_41= R.dimen.dp_41;
    public static int dp_410= R.dimen.dp_410;
    public static int dp_42= R.dimen.dp_42;
    public static int dp_422= R.dimen.dp_422;
    public static int dp_43= R.dimen.dp_43;
    public static int dp_44= R.dimen.dp_44;
    public static int dp_45= R.dimen.dp_45;
    public static int dp_46= R.dimen.dp_46;
    public static int dp_47= R.dimen.dp_47;
    /**
     * Among the larger numbers only a few names are present, each sorted by its leading
     * characters. dp_472 therefore sits after dp_47 and before dp_48.
     */
    public static int dp_472= R.dimen.dp_472;
    public static int dp_48= R.dimen.dp_48;
    public static int dp_49= R.dimen.dp_49;
    public static int dp_4_5= R.dimen.dp_4_5;
    public static int dp_5= R.dimen.dp_5;
    public static int dp_50= R.dimen.dp_50;
    public static int dp_500= R.dimen.dp_500;
    public static int dp_51= R.dimen.dp_51;
    public static int dp_52= R.dimen.dp_52;
    public static int dp_53= R.dimen.dp_53;
    public static int dp_54= R.dimen.dp_54;
    public static int dp_55= R.dimen.dp_55;
    public static int dp_56= R.dimen.dp_56;
    public static int dp_57= R.dimen.dp_57;
    public static int dp_58= R.dimen.dp_58;
    public static int dp_59= R.dimen.dp_59;
    public static int dp_6= R.dimen.dp_6;
    public static int dp_60= R.dimen.dp_60;
    public static int dp_600= R.dimen.dp_600;
    public static int dp_61= R.dimen.dp_61;
    public static int dp_62= R.dimen.dp_62;
    public static int dp_63= R.dimen.dp_63;
    public static int dp_64= R.dimen.dp_64;
    public static int dp_640= R.dimen.dp_640;
    public static int dp_65= R.dimen.dp_65;
    public static int dp_66= R.dimen.dp_66;
    public static int dp_67= R.dimen.dp_67;
    public static int dp_68= R.dimen.dp_68;
    public static int dp_69= R.dimen.dp_69;
    public static int dp_7= R.dimen.dp_7;
    public static int dp_70= R.dimen.dp_70;
    public static int dp_71= R.dimen.dp_71;
    public static int dp_72= R.dimen.dp_72;
    public static int dp_720= R.dimen.dp_720;
    public static int dp_73= R.dimen.dp_73;
    public static int dp_74= R.dimen.dp_74;
    public static int dp_75= R.dimen.dp_75;
    public static int dp_76= R.dimen.dp_76;
    public static int dp_77= R.dimen.dp_77;
    public static int dp_78= R.dimen.dp_78;
    public static int dp_79= R.dimen.dp_79;
    /**
     * dp_7_5 follows dp_79 for the same underscore-after-digits reason as dp_1_5.
     */
    public static int dp_7_5= R.dimen.dp_7_5;
    public static int dp_8= R.dimen.dp_8;
    public static int dp_80= R.dimen.dp_80;
    public static int dp_81= R.dimen.dp_81;
    public static int dp_82= R.dimen.dp_82;
    public static int dp_83= R.dimen.dp_83;
    public static int dp_84= R.dimen.dp_84;
    public static int dp_85= R.dimen.dp_85;
    public static int dp_86= R.dimen.dp_86;
    public static int dp_87= R.dimen.dp_87;
    public static int dp_88= R.dimen.dp_88;
    public static int dp_89= R.dimen.dp_89;
    public static int dp_9= R.dimen.dp_9;
    public static int dp_90= R.dimen.dp_90;
    public static int dp_91= R.dimen.dp_91;
    public static int dp_92= R.dimen.dp_92;
    public static int dp_93= R.dimen.dp_93;
    public static int dp_94= R.dimen.dp_94;
    public static int dp_95= R.dimen.dp_95;
    public static int dp_96= R.dimen.dp_96;
    public static int dp_97= R.dimen.dp_97;
    public static int dp_98= R.dimen.dp_98;
    public static int dp_99= R.dimen.dp_99;
    /**
     * The dp_m_ names come after every dp_ name that continues with a digit, because 'm' sorts
     * above all digits. When a resource resolves to a negative value, the Resources methods round
     * it differently. For example, -10.6 px gives -11 from getDimensionPixelSize but -10 from
     * getDimensionPixelOffset. A value between 0 and -1 px that isn't zero still gives -1 from
     * getDimensionPixelSize.
     */
    public static int dp_m_1= R.dimen.dp_m_1;
    public static int dp_m_10= R.dimen.dp_m_10;
    public static int dp_m_12= R.dimen.dp_m_12;
    /**
     * Inside this group the order is again by character, so dp_m_2 follows dp_m_12 rather than
     * dp_m_1.
     */
    public static int dp_m_2= R.dimen.dp_m_2;
    public static int dp_m_20= R.dimen.dp_m_20;
    public static int dp_m_30= R.dimen.dp_m_30;
    public static int dp_m_5= R.dimen.dp_m_5;
    public static int dp_m_60= R.dimen.dp_m_60;
    public static int dp_m_8= R.dimen.dp_m_8;
    /**
     * font_Headline_20 comes before font_body_12 because uppercase letters sort below lowercase in
     * character order. A case-insensitive sort would swap them, and that is the one place in this
     * list where the two orderings differ.
     */
    public static int font_Headline_20= R.dimen.font_Headline_20;
    public static int font_body_12= R.dimen.font_body_12;
    public static int font_button_14= R.dimen.font_button_14;
    public static int font_caption_10= R.dimen.font_caption_10;
    public static int font_title_14= R.dimen.font_title_14;
    /**
     * These names carry no number, so only the resource XML says how large the margins are.
     * Alternative resource folders can supply different values per screen or configuration, while
     * the field keeps the same ID.
     */
    public static int margin_horizontal= R.dimen.margin_horizontal;
    public static int margin_vertical= R.dimen.margin_vertical;
    /**
     * The size_ fields are also only IDs. Turning one into pixels must happen against a current
     * Resources or Context, and the result can differ between configurations even though this
     * field never changes.
     */
    public static int size_action_bar= R.dimen.size_action_bar;
    public static int size_head_guideline_begin= R.dimen.size_head_guideline_begin;
    public static int size_line_height= R.dimen.size_line_height;
    public static int size_navigation_bar= R.dimen.size_navigation_bar;
    public static int size_status_bar= R.dimen.size_status_bar;
    /**
     * The field only names the resource. If its XML uses a scaled unit, the pixel size from
     * Resources also follows the user's font scale at lookup time, so pixel values cached across a
     * configuration change can become outdated. getDimensionPixelSize rounds to the nearest pixel
     * and never returns 0 for a non-zero dimension: 0.4 px gives 1 there, but 0 from
     * getDimensionPixelOffset.
     */
    public static int sp_10= R.dimen.sp_10;
    public static int sp_11= R.dimen.sp_11;
    public static int sp_12= R.dimen.sp_12;
    public static int sp_13= R.dimen.sp_13;
    public static int sp_14= R.dimen.sp_14;
    public static int sp_15= R.dimen.sp_15;
    public static int sp_16= R.dimen.sp_16;
    public static int sp_17= R.dimen.sp_17;
    public static int sp_18= R.dimen.sp_18;
    public static int sp_19= R.dimen.sp_19;
    public static int sp_20= R.dimen.sp_20;
    public static int sp_21= R.dimen.sp_21;
    public static int sp_22= R.dimen.sp_22;
    public static int sp_23= R.dimen.sp_23;
    public static int sp_24= R.dimen.sp_24;
    public static int sp_25= R.dimen.sp_25;
    public static int sp_28= R.dimen.sp_28;
    public static int sp_30= R.dimen.sp_30;
    public static int sp_32= R.dimen.sp_32;
    public static int sp_34= R.dimen.sp_34;
    public static int sp_36= R.dimen.sp_36;
    public static int sp_38= R.dimen.sp_38;
    public static int sp_40= R.dimen.sp_40;
    public static int sp_42= R.dimen.sp_42;
    public static int sp_48= R.dimen.sp_48;
    /**
     * sp_6 through sp_9 follow sp_48 because a single leading digit '6' to '9' sorts above '4',
     * even though these names have fewer digits.
     */
    public static int sp_6= R.dimen.sp_6;
    public static int sp_7= R.dimen.sp_7;
    public static int sp_8= R.dimen.sp_8;
    public static int sp_9= R.dimen.sp_9;
    /**
     * The toolbar_ group is sorted by the words after the prefix: height, max_width_title,
     * menu_drop_down_offset, width_menu.
     */
    public static int toolbar_height= R.dimen.toolbar_height;
    public static int toolbar_max_width_title= R.dimen.toolbar_max_width_title;
    public static int toolbar_menu_drop_down_offset= R.dimen.toolbar_menu_drop_down_offset;
    public static int toolbar_width_menu= R.dimen.toolbar_width_menu;
    /**
     * This is the last name in order, so a new name sorting after it goes below this line. When
     * this initializer finishes, class initialization is complete and every field holds the ID
     * read from R.dimen. If any of those reads had failed, the class would be left unusable and
     * later reads would throw NoClassDefFoundError.
     */
    public static int wuuk_divider_height= R.dimen.wuuk_divider_height;
}
