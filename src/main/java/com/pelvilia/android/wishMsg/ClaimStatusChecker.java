package com.pelvilia.android.wishMsg;

import com.pelvilia.android.wish.Wish;

import java.util.List;

/**
 * One chat reply: whether the chat is open for the current user, the messages it carried, and the
 * wish (id, state, reported flag) that decides why the chat is closed when it is.
 */
public class ClaimStatusChecker {
    private Wish wish;
    private boolean isMsgOpenForMe;
    private List<Message> messages;

    public ClaimStatusChecker(Wish wish, boolean isMsgOpenForMe, List<Message> messages) {
        this.wish = wish;
        this.isMsgOpenForMe = isMsgOpenForMe;
        this.messages = messages;
    }

    /**
     * True when the current user may send messages in this chat.
     */
    public boolean isLoggedIn() {
        return isMsgOpenForMe;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * The text shown in place of the send bar, from the wish's reported flag and then its state.
     */
    public String getBlockReason() {
        if (wish != null && wish.isReported()) {
            return "This wish has been reported and hence blocked. Messaging is closed.";
        }
        String status = wish == null ? "" : wish.getStatus();
        if ("fulfilled".equalsIgnoreCase(status)) {
            return "This wish has been fulfilled. Messaging is closed.";
        } else if ("claimed".equalsIgnoreCase(status)) {
            return "This wish has been claimed. Messaging is closed.";
        }
        return "Messaging is not available for this wish.";
    }
}
