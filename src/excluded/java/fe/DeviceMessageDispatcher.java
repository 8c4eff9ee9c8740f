/*
 * Routes numbered device commands and their JSON payloads to methods on a single
 * AudioEventListener. dispatchMessage picks a table by the sender's name. Names with one of three
 * prefixes go through a short table that remaps some numbers. Any other name, a null name, or a
 * number the short table lacks goes through the full table in dispatchCommand. Both tables copy a
 * devtype value from command 1 into the static ProtocolStatus.status before notifying the
 * listener, so that field is shared with any code that reads it. forwardCommand skips both tables.
 */
package fe;

import app.media.AudioEventListener;

import app.camera.protocol.ProtocolStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the listener. Each dispatch runs on the caller's thread and returns only
 * after the chosen listener method returns, so a slow listener method holds up the caller.
 */
public final class DeviceMessageDispatcher {
    /**
     * Public and not final, so reassigning it sends all later dispatches to the new listener. If
     * it is null, any dispatch that reaches a listener call throws NullPointerException.
     */
    public AudioEventListener handler;

    /**
     * Stores the listener as given, with no null check.
     */
    public DeviceMessageDispatcher (AudioEventListener handler) {
        this.handler = handler;
    }

    /**
     * Passes the number and payload unchanged to the listener's generic onCommand. There is no
     * table lookup and no devtype capture, so the listener receives numbers that neither table
     * lists.
     */
    public final void forwardCommand(int command, JSONObject message) throws JSONException {
        handler.onCommand(command, message);
    }

    // Devices whose name starts with one of these prefixes use a reduced command set
    public final void dispatchMessage(String packageName, int command, JSONObject msg)
            throws JSONException {
        // The prefix test is case-sensitive, and a null name skips it. For example, both "dms1"
        // and null take the full table in dispatchCommand.
        if (packageName != null &&
                (packageName.startsWith("ZTZF") || packageName.startsWith("DDMPP") ||
                        packageName.startsWith("DMS"))) {
            // The short table sends several numbers to different listener methods than the full
            // table does: 4, 5, 6 and 7 go to onCommand8 through onCommand11, 10 to onCommand100,
            // 40 to onCommand1002 and 42 to onCommand302. A prefixed sender's command 8 is not
            // listed here, so it falls to the full table and also reaches onCommand8, which then
            // serves both 4 and 8.
            switch (command) {
                case 1:
                    try {
                        if (msg != null) {
                            // The check scans the whole serialized payload, so it can match when
                            // the top-level key is missing or is not an integer. In that case
                            // getInt throws, and the catch below absorbs it.
                            if (msg.toString().contains("devtype")) {
                                // Static and shared by all dispatcher instances. The write happens
                                // before onCommand1 runs, so a listener that reads it sees the new
                                // value.
                                ProtocolStatus.status = msg.getInt("devtype");
                            }
                        }
                    } catch (JSONException e) {
                        // A failed devtype read only prints a stack trace. The status keeps its
                        // previous value, and onCommand1 is still called below.
                        e.printStackTrace();
                    }
                    handler.onCommand1(msg);
                    break;
                case 2:
                    handler.onCommand2(msg);
                    break;

                case 3:
                    handler.onCommand3(msg);
                    break;

                case 4:
                    handler.onCommand8(msg);
                    break;
                case 5:
                    handler.onCommand9(msg);
                    break;
                case 6:
                    handler.onCommand10(msg);
                    break;
                case 7:
                    handler.onCommand11(msg);
                    break;
                // This table has no case 100. Here 10 goes to the method the full table uses for
                // 100, and a prefixed sender's 100 falls to the full table and also reaches
                // onCommand100.
                case 10:
                    handler.onCommand100(msg);
                    break;
                case 40:
                    handler.onCommand1002(msg);
                    break;
                case 41:
                    handler.onCommand41(msg);
                    break;
                case 42:
                    handler.onCommand302(msg);
                    break;
                // 401 exists only in this table. The full table has no case for it, so a 401 from
                // any other sender is dropped.
                case 401:
                    handler.onCommand401(msg);
                    break;
                case 305:
                    handler.onCommand305(msg);
                    break;
                case 306:
                    handler.onCommand306(msg);
                    break;
                default:
                    // Any number not listed above, for example 8, 100 or 302, is looked up in the
                    // full table instead.
                    dispatchCommand(command, msg);
                    break;
            }
        } else {
            dispatchCommand(command, msg);
        }
    }


    /**
     * Full command table. Each listed number calls exactly one listener method, except 360, which
     * calls two. A number with no case, such as 15, 40 or 401, does nothing and raises no error,
     * so the caller cannot tell it was ignored.
     */
    public final void dispatchCommand(int command, JSONObject msg) throws JSONException {
        switch (command) {
            case 1:
                try {
                    if (msg != null) {
                        if (msg.toString().contains("devtype")) {
                            ProtocolStatus.status = msg.getInt("devtype");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.onCommand1(msg);
                break;
            case 2:
                handler.onCommand2(msg);
                break;
            case 3:
                handler.onCommand3(msg);
                break;
            case 4:
                handler.onCommand4(msg);
                break;
            case 5:
                handler.onCommand5(msg);
                break;
            case 6:
                handler.onCommand6(msg);
                break;
            case 7:
                handler.onCommand7(msg);
                break;
            case 8:
                handler.onCommand8(msg);
                break;
            case 9:
                handler.onCommand9(msg);
                break;
            case 10:
                handler.onCommand10(msg);
                break;
            case 11:
                handler.onCommand11(msg);
                break;
            case 12:
                handler.onCommand12(msg);
                break;
            case 13:
                handler.onCommand13(msg);
                break;
            case 14:
                handler.onCommand14(msg);
                break;
            case 16:
                handler.onCommand16(msg);
                break;
            case 17:
                handler.onCommand17(msg);
                break;
            case 21:
                handler.onCommand21(msg);
                break;
            case 23:
                handler.onCommand23(msg);
                break;
            case 25:
                handler.onCommand25(msg);
                break;
            case 26:
                handler.onCommand26(msg);
                break;
            // 27 and 28 share one method, so onCommand27 receives both without being told which
            // number arrived.
            case 27:
            case 28:
                handler.onCommand27(msg);
                break;
            case 29:
                handler.onCommand29(msg);
                break;
            case 41:
                handler.onCommand41(msg);
                break;
            case 43:
                handler.onCommand43(msg);
                break;
            case 100:
                handler.onCommand100(msg);
                break;
            case 101:
                handler.onCommand101(msg);
                break;
            case 102:
                handler.onCommand102(msg);
                break;
            case 103:
                handler.onCommand103(msg);
                break;
            case 104:
                handler.onCommand104(msg);
                break;
            case 105:
                handler.onCommand105(msg);
                break;
            case 106:
                handler.onCommand106(msg);
                break;
            case 107:
                handler.onCommand107(msg);
                break;
            case 108:
                handler.onCommand108(msg);
                break;
            case 109:
                handler.onCommand109(msg);
                break;
            case 110:
                handler.onCommand110(msg);
                break;
            case 111:
                handler.onCommand111(msg);
                break;
            case 112:
                handler.onCommand112(msg);
                break;
            case 113:
                handler.onCommand113(msg);
                break;
            case 115:
                handler.onCommand115(msg);
                break;
            case 116:
                handler.onCommand116(msg);
                break;
            case 117:
                handler.onCommand117(msg);
                break;
            case 118:
                handler.onCommand118(msg);
                break;
            case 119:
                handler.onCommand119(msg);
                break;
            case 120:
                handler.onCommand120(msg);
                break;
            case 121:
                handler.onCommand121(msg);
                break;
            case 122:
                handler.onCommand122(msg);
                break;
            case 123:
                handler.onCommand123(msg);
                break;
            case 124:
                handler.onCommand124(msg);
                break;
            case 126:
                handler.onCommand126(msg);
                break;
            case 127:
                handler.onCommand127(msg);
                break;
            case 128:
                handler.onCommand128(msg);
                break;
            case 129:
                handler.onCommand129(msg);
                break;
            case 130:
                handler.onCommand130(msg);
                break;
            case 131:
                handler.onCommand131(msg);
                break;
            case 200:
                handler.onCommand200(msg);
                break;
            case 201:
                handler.onCommand201(msg);
                break;
            case 202:
                handler.onCommand202(msg);
                break;
            case 300:
                handler.onCommand300(msg);
                break;
            case 301:
                handler.onCommand301(msg);
                break;
            case 302:
                handler.onCommand302(msg);
                break;
            case 303:
                handler.onCommand303(msg);
                break;
            case 304:
                handler.onCommand304(msg);
                break;
            case 305:
                handler.onCommand305(msg);
                break;
            case 306:
                handler.onCommand306(msg);
                break;
            case 307:
                handler.onCommand307(msg);
                break;
            case 308:
                handler.onCommand308(msg);
                break;
            case 309:
                handler.onCommand309(msg);
                break;
            case 310:
                handler.onCommand310(msg);
                break;
            case 311:
                handler.onCommand311(msg);
                break;
            case 312:
                handler.onCommand312(msg);
                break;
            case 313:
                handler.onCommand313(msg);
                break;
            case 314:
                handler.onCommand314(msg);
                break;
            case 315:
                handler.onCommand315(msg);
                break;
            case 317:
                handler.onCommand317(msg);
                break;
            case 318:
                handler.onCommand318(msg);
                break;
            case 319:
                handler.onCommand319(msg);
                break;
            case 320:
                handler.onCommand320(msg);
                break;
            case 321:
                handler.onCommand321(msg);
                break;
            case 322:
                handler.onCommand322(msg);
                break;
            case 323:
                handler.onCommand323(msg);
                break;
            case 324:
                handler.onCommand324(msg);
                break;
            case 325:
                handler.onCommand325(msg);
                break;
            case 326:
                handler.onCommand326(msg);
                break;
            case 328:
                handler.onCommand328(msg);
                break;
            case 329:
                handler.onCommand329(msg);
                break;
            case 330:
                handler.onCommand330(msg);
                break;
            case 331:
                handler.onCommand331(msg);
                break;
            case 332:
                handler.onCommand332(msg);
                break;
            case 333:
                handler.onCommand333(msg);
                break;
            case 334:
                handler.onCommand334(msg);
                break;
            case 335:
                handler.onCommand335(msg);
                break;
            case 336:
                handler.onCommand336(msg);
                break;
            case 337:
                handler.onCommand337(msg);
                break;
            case 338:
                handler.onCommand338(msg);
                break;
            case 339:
                handler.onCommand339(msg);
                break;
            case 340:
                handler.onCommand340(msg);
                break;
            case 341:
                handler.onCommand341(msg);
                break;
            case 342:
                handler.onCommand342(msg);
                break;
            case 343:
                handler.onCommand343(msg);
                break;
            case 344:
                handler.onCommand344(msg);
                break;
            case 345:
                handler.onCommand345(msg);
                break;
            case 346:
                handler.onCommand346(msg);
                break;
            case 347:
                handler.onCommand347(msg);
                break;
            case 348:
                handler.onCommand348(msg);
                break;
            case 349:
                handler.onCommand349(msg);
                break;
            case 350:
                handler.onCommand350(msg);
                break;
            case 351:
                handler.onCommand351(msg);
                break;
            case 352:
                handler.onCommand352(msg);
                break;
            case 353:
                handler.onCommand353(msg);
                break;
            case 355:
                handler.onCommand355(msg);
                break;
            case 356:
                handler.onCommand356(msg);
                break;
            case 357:
                handler.onCommand357(msg);
                break;
            case 358:
                handler.onCommand358(msg);
                break;
            case 359:
                handler.onCommand359(msg);
                break;
            case 360:
                // For 360 the listener receives onCommand372 first and then onCommand360, both
                // with the same payload object. Any change onCommand372 makes to msg is visible to
                // onCommand360, and if onCommand372 throws, onCommand360 is not called.
                handler.onCommand372(msg);
                handler.onCommand360(msg);
                break;
            case 361:
                handler.onCommand361(msg);
                break;
            case 362:
                handler.onCommand362(msg);
                break;
            case 363:
                handler.onCommand363(msg);
                break;
            case 364:
                handler.onCommand364(msg);
                break;
            case 365:
                handler.onCommand365(msg);
                break;
            case 366:
                handler.onCommand366(msg);
                break;
            case 367:
                handler.onCommand367(msg);
                break;
            case 368:
                handler.onCommand368(msg);
                break;
            case 369:
                handler.onCommand369(msg);
                break;
            case 370:
                handler.onCommand370(msg);
                break;
            case 371:
                handler.onCommand371(msg);
                break;
            case 372:
                handler.onCommand372(msg);
                break;
            case 373:
                handler.onCommand373(msg);
                break;
            case 375:
                handler.onCommand375(msg);
                break;
            case 376:
                handler.onCommand376(msg);
                break;
            case 377:
                handler.onCommand377(msg);
                break;
            case 400:
                handler.onCommand400(msg);
                break;
            case 900:
                handler.onCommand900(msg);
                break;
            case 901:
                handler.onCommand901(msg);
                break;
            case 1000:
                handler.onCommand1000(msg);
                break;
            case 1001:
                handler.onCommand1001(msg);
                break;
            // 1002 and 1004 share onCommand1002, and the short table also sends its 40 there.
            case 1002:
            case 1004:
                handler.onCommand1002(msg);
                break;
            case 1003:
                handler.onCommand1003(msg);
                break;
            case 1005:
                handler.onCommand1005(msg);
                break;
            case 2000:
                handler.onCommand2000(msg);
                break;
            case 2002:
                handler.onCommand2002(msg);
                break;
        }
    }
}
