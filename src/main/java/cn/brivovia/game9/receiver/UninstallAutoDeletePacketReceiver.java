package cn.brivovia.game9.receiver;

/**
 * Subclass that adds nothing, so it behaves exactly like its system-package parent.
 */
public class UninstallAutoDeletePacketReceiver extends
        cn.brivovia.game9.system.receiver.UninstallAutoDeletePacketReceiver {
}
