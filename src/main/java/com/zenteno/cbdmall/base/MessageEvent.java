package com.zenteno.cbdmall.base;

/**
 * A message posted on the EventBus between screens (e.g. "refreshNoteList").
 */
public class MessageEvent {

    private final String message;

    public MessageEvent(String message) {
        this.message = message == null ? "" : message;
    }

    public String getMessage() {
        return message;
    }
}
