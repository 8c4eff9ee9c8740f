package bus

/**
 * Posted on the EventBus to open the event list filtered to one device ([sn], [did]); with [extra]
 * (a face profile id) a second filter named [placeholder] narrows it further.
 */
data class FilterEvent(
    val sn: String,
    val did: String,
    val placeholder: String? = null,
    val extra: String? = null
)
