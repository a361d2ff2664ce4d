/*
 * Describes one chat option by its type, plus a title or detail string set in the constructor and
 * a separate value that can be set later. The is-methods only compare the type.
 */
package com.velrevio.velrevio.chatengine.events;

public class ChatOption {
    private String value;
    private ChatOptionType type;
    private String title;
    private String detail;

    public ChatOption(ChatOptionType optionType) {
        this.type = optionType;
    }

    /**
     * Stores the string as the title only for TITLE. Every other type, including null, stores it
     * as detail, which leaves title null.
     */
    public ChatOption(ChatOptionType optionType, String value) {
        this.type = optionType;

        if (this.type == ChatOptionType.TITLE) {
            this.title = value;
        } else {
            this.detail = value;
        }
    }

    /**
     * Independent of the constructor string; getValue stays null until this is called.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public boolean isUploadImage() {
        return this.type == ChatOptionType.UPLOAD_IMAGE;
    }

    public boolean isTitle() {
        return this.type == ChatOptionType.TITLE;
    }

    public boolean isLeaveChat() {
        return this.type == ChatOptionType.LEAVE_CHAT;
    }

    public String getValue() {
        return this.value;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDetail() {
        return this.detail;
    }
}
