/*
 * Extends the self-user calls with approving, moving and removing stories, banning users, and a
 * moderator check.
 */
package com.dalvonix.reddit.api;

public interface ModeratorMethods extends IUserSelf {

    String approveStory(String id);

    String bannedUser(String id, String user, String reason);

    String moveStory(String id, String dest);

    String removeStory(String id);

    boolean isModerator(String sid);
}
