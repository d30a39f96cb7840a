package cn.brivovia.game9.module.message;

import java.util.Comparator;

/**
 * 消息排序器
 * 
 */
class MessageComparator implements Comparator {
    
    /** The pump. */
    final MessagePump pump;

    /**
     * Instantiates a new message comparator.
     * 
     * @param pump the pump
     */
    MessageComparator(MessagePump pump) {
        this.pump = pump;
    }
    
    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Object arg0, Object arg1) {
        return compareMessages((Message2) arg0, (Message2) arg1);
    }
    
    /**
     * Compare messages.
     * 
     * @param m1 the m1
     * @param m2 the m2
     * 
     * @return the int
     */
    public int compareMessages(Message2 m1, Message2 m2) {
        int result = 1;
        if (m1.priority < m2.priority) {
            result = -1;
        } else if (m1.priority > m2.priority) {
            result = 1;
        } else {
            result = 1;
        }
        return result;
    }
}
