/*
 * Stand-in for the customer-service chat, an outside helpdesk service this build can't reach:
 * it keeps the conversation context the app configures (ChatModel) and, asked to start a chat,
 * writes the request to the log instead of opening the service's chat screen.
 */
package com.zenteno.cbdmall.kefu;

import android.util.Log;

public class KeFuHelper {

    private static final KeFuHelper INSTANCE = new KeFuHelper();

    private ChatModel chatModel;

    public static KeFuHelper getInstance() {
        return INSTANCE;
    }

    /** The product or order the next chat is about. */
    public void configChatModel(ChatModel chatModel) {
        this.chatModel = chatModel;
    }

    public void startChat() {
        Log.i("KeFuHelper", chatModel == null ? "chat requested"
                : "chat requested about " + chatModel.getTitle() + " (" + chatModel.getOrderId() + ")");
        chatModel = null;
    }
}
