/*
 * Checks that HTDatabaseManager keeps contacts, group members, messages and conversations in a
 * store for each user. openFor sets the user info, then the paths, then the database, so the
 * database is opened under that user's path. After the writes and reads, the test closes the
 * database, opens another user's and confirms it is empty, then reopens the first user's to show
 * its data survived.
 */
package com.talmeno.sdk.dbhelper;

import android.os.Environment;

import com.talmeno.lelewl.HTApp;
import com.talmeno.lelewl.model.HTConversation;
import com.talmeno.lelewl.model.LocalUserInfo;
import com.talmeno.lelewl.model.User;
import com.talmeno.sdk.model.HTMessage;
import com.talmeno.sdk.model.HTMessageImageBody;
import com.talmeno.sdk.utils.business.HTPathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HTDatabaseManagerTest {

    /** 登录后打开该用户自己的数据库，与 HTClient.initManagers 的顺序相同 */
    private HTDatabaseManager openFor(String userId) {
        // The path setup reads the user id, and the database opens under that path, so the
        // database file depends on the id; lite_u9.db below confirms this.
        HTApp.getInstance().setUserInfo(new LocalUserInfo(userId));
        HTPathUtils.init(HTApp.getContext(), userId);
        HTDatabaseManager.init(HTApp.getContext());
        return HTDatabaseManager.getInstance();
    }

    @Test
    public void storesContactsMembersMessagesAndConversationsPerUser() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HTDatabaseManager db = openFor("u1");

        User zhang = new User("u2");
        zhang.setNick("张三");
        zhang.setNoDisturb(1);
        db.saveContactList(Arrays.asList(zhang, new User("u4")));
        assertEquals("张三", db.getContact("u2").getNick());
        // getInitialLetter is filled in by the save from the nick; for this nick it must be Z.
        assertEquals("Z", db.getContactMap().get("u2").getInitialLetter());
        // Only u2 was saved with no-disturb set to 1, so it is the first and only entry.
        assertEquals("u2", db.getNoDisturbContact().get(0).getUserId());

        User member = new User("u3");
        member.setTeamId("g1");
        db.saveGroupUsers(Arrays.asList(member));
        member.setComment("小王");
        // Saving an existing member again updates its row instead of adding one, so g1 still has
        // one member, now with the comment.
        db.saveGroupUser(member);
        assertEquals(1, db.getGroupMembers("g1").size());
        assertEquals("小王", db.getGroupUser("g1", "u3").getComment());

        HTMessage text = HTMessage.createTextSendMessage("u2", "你好");
        text.setMsgTime(1000);
        HTMessage image = HTMessage.createImageSendMessage("u2", "/sdcard/a.jpg", 10);
        HTMessageImageBody body = (HTMessageImageBody) image.getBody();
        body.setWidith(640);
        // The body is set back after the width change so that the saved message carries width 640.
        image.setBody(body);
        image.setMsgTime(2000);
        db.saveHTMessage(text);
        db.saveHTMessage(image);
        List<HTMessage> page = db.getMessagesByPage("u2", 0, 20, HTMessage.ChatType.SingleChat.ordinal());
        // Pages come newest first: the image at 2000 comes before the text at 1000.
        assertEquals(Arrays.asList(image.getMsgId(), text.getMsgId()), Arrays.asList(page.get(0).getMsgId(), page.get(1).getMsgId()));
        assertEquals(640, ((HTMessageImageBody) page.get(0).getBody()).getWidith());
        // With 2000 as the bound, only older messages return, so the text at 1000 comes first.
        assertEquals(text.getMsgId(), db.loadMoreMsgFromDB("u2", 2000, 20, 0).get(0).getMsgId());

        HTConversation withU2 = new HTConversation();
        withU2.setUserId("u2");
        withU2.setUnReadCount(2);
        HTConversation withGroup = new HTConversation();
        withGroup.setUserId("g1");
        withGroup.setUnReadCount(3);
        db.saveConversation(withU2);
        db.saveConversation(withGroup);
        db.updateLastMessage("u2", image.getMsgId());
        // Unread counts add up across conversations: 2 + 3 = 5.
        assertEquals(5, db.getUnreadMessageCount());
        assertEquals(image.getMsgId(), db.getConversationList().get("u2").getLastMsgId());

        db.closeDB();
        HTDatabaseManager other = openFor("u9");
        // A fresh user gets its own file, and none of u1's contacts or unread counts show up
        // there.
        assertTrue(new File(HTPathUtils.getInstance().getLocalDatabasePath(), "lite_u9.db").exists());
        assertNull(other.getContact("u2"));
        assertEquals(0, other.getUnreadMessageCount());
        other.closeDB();
        // Reopening u1 after closing shows that its data was kept on disk.
        assertEquals("张三", openFor("u1").getContact("u2").getNick());
    }
}
