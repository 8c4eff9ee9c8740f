// Stand-in for the Zendesk Chat SDK (zendesk.chat): keeps the visitor configuration the app sets. No chat
// service is reached; the SDK is never initialised (no account key), so providers() stays null as in the
// real SDK before Chat.init.
package zendesk.chat

import zendesk.classic.messaging.Engine

enum class Chat {
    INSTANCE;

    var providersConfiguration: ChatProvidersConfiguration? = null
        private set

    fun setChatProvidersConfiguration(configuration: ChatProvidersConfiguration) {
        providersConfiguration = configuration
    }

    fun providers(): Providers? = null
}

interface Providers {
    fun profileProvider(): ProfileProvider
}

interface ProfileProvider {
    fun addVisitorTags(tags: List<String>, callback: Any?)
}

class VisitorInfo private constructor(val name: String?, val email: String?) {
    class Builder {
        private var name: String? = null
        private var email: String? = null
        fun withName(name: String) = apply { this.name = name }
        fun withEmail(email: String) = apply { this.email = email }
        fun build() = VisitorInfo(name, email)
    }

    companion object {
        @JvmStatic fun builder() = Builder()
    }
}

class ChatProvidersConfiguration private constructor(val visitorInfo: VisitorInfo?) {
    class Builder {
        private var visitorInfo: VisitorInfo? = null
        fun withVisitorInfo(visitorInfo: VisitorInfo) = apply { this.visitorInfo = visitorInfo }
        fun build() = ChatProvidersConfiguration(visitorInfo)
    }

    companion object {
        @JvmStatic fun builder() = Builder()
    }
}

enum class PreChatFormFieldStatus { OPTIONAL, REQUIRED, HIDDEN }

class ChatConfiguration private constructor(val phoneFieldStatus: PreChatFormFieldStatus) {
    class Builder {
        private var phoneFieldStatus = PreChatFormFieldStatus.OPTIONAL
        fun withPhoneFieldStatus(status: PreChatFormFieldStatus) = apply { phoneFieldStatus = status }
        fun build() = ChatConfiguration(phoneFieldStatus)
    }

    companion object {
        @JvmStatic fun builder() = Builder()
    }
}

class ChatEngine private constructor() : Engine {
    companion object {
        /**
         * Returns an Engine with no behaviour at all, while the SDK's ChatEngine runs a chat
         * conversation inside MessagingActivity.
         */
        @JvmStatic fun engine(): Engine = ChatEngine()
    }
}
