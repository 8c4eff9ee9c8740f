package app.wakeup

/** How a legacy connect goes: the SDK's connect mode bits, UDP port and server string. */
class ConnectParam {
    var connectMode: Byte = 0
    var udpPort: Int = 0
    var serviceString: String = ""
}
