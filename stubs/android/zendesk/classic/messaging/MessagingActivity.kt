// Stand-in for Zendesk classic Messaging (zendesk.classic.messaging): show() opens MessagingActivity, here
// a plain empty screen, since no support chat service is rebuilt.
package zendesk.classic.messaging

import android.app.Activity
import android.content.Context
import android.content.Intent

interface Engine

open class MessagingActivity : Activity() {
    class Builder {
        private val engines = mutableListOf<Engine>()

        fun withEngines(vararg engines: Engine) = apply { this.engines += engines }

        fun show(context: Context, vararg configurations: Any) {
            val intent = Intent(context, MessagingActivity::class.java)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    companion object {
        @JvmStatic fun builder() = Builder()
    }
}
