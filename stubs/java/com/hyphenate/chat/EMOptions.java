package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate (Easemob) IM SDK's options. The settings are kept as given; the IM
 * relay behaves as the app sets them: friend invitations wait for an answer, group invitations
 * are accepted at once, attachments are uploaded on send and fetched with downloadFile.
 */
public class EMOptions {
    private boolean autoLogin;
    private boolean requireAck;
    private boolean requireDeliveryAck;
    private boolean acceptInvitationAlways;
    private boolean autoAcceptGroupInvitation;
    private boolean deleteMessagesAsExitGroup;
    private boolean chatroomOwnerLeave;
    private boolean autoTransferMessageAttachments;
    private boolean autoDownloadThumbnail;

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setRequireAck(boolean requireAck) {
        this.requireAck = requireAck;
    }

    public void setRequireDeliveryAck(boolean requireDeliveryAck) {
        this.requireDeliveryAck = requireDeliveryAck;
    }

    public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
        this.acceptInvitationAlways = acceptInvitationAlways;
    }

    public void setAutoAcceptGroupInvitation(boolean autoAcceptGroupInvitation) {
        this.autoAcceptGroupInvitation = autoAcceptGroupInvitation;
    }

    public void setDeleteMessagesAsExitGroup(boolean deleteMessagesAsExitGroup) {
        this.deleteMessagesAsExitGroup = deleteMessagesAsExitGroup;
    }

    public void allowChatroomOwnerLeave(boolean allow) {
        this.chatroomOwnerLeave = allow;
    }

    public void setAutoTransferMessageAttachments(boolean autoTransfer) {
        this.autoTransferMessageAttachments = autoTransfer;
    }

    public void setAutoDownloadThumbnail(boolean autoDownload) {
        this.autoDownloadThumbnail = autoDownload;
    }
}
