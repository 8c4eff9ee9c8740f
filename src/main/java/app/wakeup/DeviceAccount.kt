package app.wakeup

/** Whom a legacy connect reaches: the device id (did[:dsk]) and the login it takes. */
class DeviceAccount {
    var address: String = ""
    var port: Int = 0
    var username: String = ""
    var password: String = ""
}
