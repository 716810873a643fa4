package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's group shared file (only named by a listener method;
 * the relay has no shared files).
 */
public class EMMucSharedFile {
}
