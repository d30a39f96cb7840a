package cn.brivovia.game9.module.message;

/**
 * 消息监听器,监听消息中心的消息
 */
public interface MessageListener {
    /**
     * Message receiver
     * 
     * @param message Message to receive
     */
    public void onMessage(Message2 message);
}
