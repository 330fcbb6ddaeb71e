package com.valtevex.common.shared.user.base;

import org.zallalix.base.XId;

/**
 * Keeps email addresses and usernames unique among the users.
 */
public interface IIdentificationIndex {

	/**
	 * @throws IllegalArgumentException if newEmail belongs to another user
	 */
	void indexEmail(XId userId, String oldEmail, String newEmail);

	/**
	 * @throws IllegalArgumentException if newUsername belongs to another user
	 */
	void indexUsername(XId userId, String oldUsername, String newUsername);

}
