/*
 * Collects helpers for contact lists: deriving a sortable initial letter, converting between User
 * and GroupUser by JSON round trip, and checking network and external storage state. Both
 * conversions produce new objects, so changes to the result do not touch the input.
 */
package com.talmeno.lelewl.utils;

import android.content.Context;
import android.icu.text.Transliterator;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.talmeno.lelewl.model.GroupUser;
import com.talmeno.lelewl.model.User;
import com.talmeno.sdk.utils.NetWorkUtils;

/**
 * 通用工具：联系人首字母、群成员与联系人互转、网络和存储状态
 */
public class CommonUtils {

    /**
     * 按备注（没有则昵称，再没有则 id）的第一个字设置首字母：英文字母取大写，汉字取拼音首字母大写，
     * 数字保持原样，其余为 "#"。
     */
    public static void setUserInitialLetter(User user) {
        String name = !StringUtil.empty(user.getComment()) ? user.getComment()
                : !StringUtil.empty(user.getNick()) ? user.getNick() : user.getUserId();
        String letter = "#";
        if (!StringUtil.empty(name)) {
            // Only the first character counts; a Han character is transliterated to ASCII, e.g.
            // "张" becomes "zhang", and upper-casing its first letter gives "Z".
            String first = name.substring(0, 1);
            if (Character.UnicodeScript.of(first.charAt(0)) == Character.UnicodeScript.HAN) {
                first = Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(first);
            }
            char c = Character.toUpperCase(first.charAt(0));
            // Anything else, such as "@" or a character the transliterator does not turn into a
            // letter or digit, keeps "#".
            if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                letter = String.valueOf(c);
            }
        }
        user.setInitialLetter(letter);
    }

    public static User GroupUserToUser(GroupUser groupUser) {
        // Serializing and reparsing copies each shared property into a fresh User; the GroupUser
        // id is dropped because User has no such property.
        User user = JSON.parseObject(JSON.toJSONString(groupUser), User.class);
        // 群成员也按首字母排序（群设置的成员网格）
        setUserInitialLetter(user);
        return user;
    }

    /** 主键为 teamid + "_" + userid，同一群里同一人只占一行 */
    public static GroupUser UserToGroupUser(User user) {
        GroupUser groupUser = JSON.parseObject(JSON.toJSONString(user), GroupUser.class);
        // E.g. teamId "7" and userId "42" give the key "7_42".
        groupUser.setId(user.getTeamId() + "_" + user.getUserId());
        return groupUser;
    }

    public static boolean isNetWorkConnected(Context context) {
        return NetWorkUtils.isConnected(context);
    }

    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
