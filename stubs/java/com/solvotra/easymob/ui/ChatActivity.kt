// Stand-in for the customer-service chat screen of the maker's IM module: the IM cloud service
// can't be had here, so this screen only says so (not that module's code).
package com.solvotra.easymob.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.widget.TextView

class ChatActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun toChatActivity(context: Context) {
            context.startActivity(Intent(context, ChatActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "在线客服"
        val text = TextView(this)
        text.gravity = Gravity.CENTER
        text.textSize = 16f
        text.text = "在线客服聊天服务在此不可用\nThe customer-service chat isn't available here."
        setContentView(text)
    }
}
