/*
 * Keeps the email and username lookup indexes stored in one user model in step when a user's
 * identifier changes. Both index methods follow the same order: they ignore a change to the same
 * value with a warning, reject a new value that the index already holds, then batch-update the
 * index by removing the old value and adding the new one. Each call creates its index object over
 * the shared model, so no state lives in this class between calls.
 */
package com.valtevex.common.server.user.base;

import com.valtevex.common.server.user.index.EmailIndex;
import com.valtevex.common.server.user.index.UsernameIndex;
import com.valtevex.common.shared.user.base.IIdentificationIndex;

import de.dalsano.texthtml.text.EncTool;

import org.zallalix.base.XId;
import org.zallalix.core.XX;
import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;
import org.zallalix.store.session.SessionModel;

public class ServerIdentificationIndex implements IIdentificationIndex {

    private static final Logger log = LoggerFactory.getLogger(ServerIdentificationIndex.class);

    public static final XId ACTOR = XX.toId("_ServerIdentificationIndex");

    private final SessionModel userModel;

    public ServerIdentificationIndex(SessionModel userModel) {
        this.userModel = userModel;
    }

    @Override
    public void indexEmail(XId userId, String oldEmail, String newEmail) {
        // Only a non-null old value equal to the new one counts as a no-op; a null old value
        // always goes on to the uniqueness check.
        if (oldEmail != null && oldEmail.equals(newEmail)) {
            log.warn("NOP operation: Tried to set email '" + EncTool.htmlText(newEmail)
                    + "' on user '" + userId + "' which it had already");
            return;
        }

        EmailIndex emailIndex = new EmailIndex(this.userModel);
        if (emailIndex.containsEmail(newEmail)) {
            // user may have broken the constraint UI side, but it catches at
            // server side too
            throw new IllegalArgumentException("Email address " + EncTool.htmlText(newEmail)
                    + " is already used");
        }

        // Null values become empty arrays, so a first assignment (old null) only adds and a
        // cleared value (new null) only removes.
        emailIndex.batchUpdate(userId, oldEmail == null ? new String[] {} : new String[] { oldEmail },
                newEmail == null ? new String[] {} : new String[] { newEmail });
    }

    @Override
    public void indexUsername(XId userId, String oldUsername, String newUsername) {

        if (oldUsername != null && oldUsername.equals(newUsername)) {
            log.warn("NOP operation: Tried to set email '" + EncTool.htmlText(newUsername)
                    + "' on user '" + userId + "' which it had already");
            return;
        }

        UsernameIndex usernameIndex = new UsernameIndex(this.userModel);
        if (usernameIndex.contains(newUsername)) {
            // user may have broken the constraint UI side, but it catches at
            // server side too
            throw new IllegalArgumentException("Username " + EncTool.htmlText(newUsername)
                    + " is already used");
        }

        usernameIndex.batchUpdate(userId,
                oldUsername == null ? new String[] {} : new String[] { oldUsername },
                newUsername == null ? new String[] {} : new String[] { newUsername });
    }

    /**
     * Returns a new object on every call; nothing is cached between calls.
     */
    public static synchronized ServerIdentificationIndex instance(SessionModel userModel) {
        return new ServerIdentificationIndex(userModel);
    }

}
