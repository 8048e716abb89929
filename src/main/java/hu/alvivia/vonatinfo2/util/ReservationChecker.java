package hu.alvivia.vonatinfo2.util;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.MessageDao;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.model.LanguageSetting;
import hu.alvivia.vonatinfo2.model.MessageItem;
import hu.alvivia.vonatinfo2.request.MessageStatusRequest;

import java.util.List;

/**
 * The purchase forms' check of the service messages (GetJeUzenet), as the main screen does it:
 * the request, the compare-and-store of its answer, and the stored messages as one text.
 */
public final class ReservationChecker {

    /**
     * Sends the message status request with language and device id. The answer reaches the
     * screen's onResult.
     */
    public static void checkReservations() {
        LanguageSetting m = new LanguageSetting();
        m.setLanguage(VonatInfo.getLanguage2());
        m.setUaId(DeviceIdUtil.getDeviceId());

        MessageStatusRequest messageStatusRequest = new MessageStatusRequest(m);
        RequestManager.getInstance().execute(messageStatusRequest,
                VonatInfo.getAppContext().getString(R.string.jeuzenet_kereses));
    }

    /**
     * Stores the answer's messages when they differ from the stored ones and returns true then. A
     * null or empty answer list clears the store and returns false.
     */
    public static boolean isNewReservation(MessageStatusRequest messageStatusRequest) {
        if (messageStatusRequest.messages != null && messageStatusRequest.messages.size() > 0) {
            List<MessageItem> messages = messageStatusRequest.messages;
            List<MessageItem> allMesages = MessageDao.fetchAllMessages();

            boolean changed = false;
            // Changed when the sizes differ, or when a server message has no stored message with
            // the same title and text.
            if (messages.size() != allMesages.size()) {
                changed = true;
            } else {
                for (int i = 0; i < messages.size(); i++) {
                    boolean isInTheList = false;
                    for (int j = 0; j < allMesages.size(); j++) {
                        if (messages.get(i).getTitle().equals(allMesages.get(j).getTitle()) &&
                                messages.get(i).getText().equals(allMesages.get(j).getText())) {
                            isInTheList = true;
                            break;
                        }
                    }
                    if (!isInTheList) {
                        changed = true;
                        break;
                    }
                }
            }

            if (changed) {
                MessageDao.deleteAllMessages();
                MessageDao.insertMessages(messages);
            }
            return changed;
        }
        MessageDao.deleteAllMessages();
        return false;
    }

    /**
     * Every stored message text, each followed by a dashed separator; "" when none is stored.
     */
    public static String getMessagesText() {
        List<MessageItem> allMessages = MessageDao.fetchAllMessages();
        if (allMessages.size() == 0) {
            return "";
        }
        String text = "\n";
        for (int i = 0; i < allMessages.size(); i++) {
            text += allMessages.get(i).getText() + "\n - - - - - - - - - - - \n";
        }
        return text;
    }
}
