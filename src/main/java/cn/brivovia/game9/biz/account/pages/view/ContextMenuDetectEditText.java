/*
 * An EditText that reports text context-menu choices to an optional LifecycleListener before the
 * normal handling runs. Cut calls onBegin, copy calls onCancel and paste calls onFinish.
 */
package cn.brivovia.game9.biz.account.pages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.brivovia.game9.biz.account.common.LifecycleListener;

/**
 * 带contextMenu监听的EditText，用于监听选择菜单
 */
public class ContextMenuDetectEditText extends EditText {

    private LifecycleListener contextMenuCallback;


    /**
     * The callback fires before super.onTextContextMenuItem, so it runs while the text is still as
     * it was before the cut or paste. Other menu ids, and any id when no callback is set, fall
     * through to the default handling, whose return value is passed on.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        if(contextMenuCallback!=null){
            switch (id) {
                case android.R.id.cut:
                    //剪切;
                    contextMenuCallback.onBegin();
                    break;
                case android.R.id.copy:
                    //拷贝;
                    contextMenuCallback.onCancel();
                    break;
                case android.R.id.paste:
                    //粘贴;
                    contextMenuCallback.onFinish();
                    break;
            }
        }
        return super.onTextContextMenuItem(id);
    }

    public ContextMenuDetectEditText(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
    }

    public ContextMenuDetectEditText(Context context){
        super(context);
    }

    public ContextMenuDetectEditText(Context context, AttributeSet paramAttributeSet, int paramInt) {
        super(context, paramAttributeSet, paramInt);
    }

    /**
     * Passing null turns reporting off.
     */
    public void setContextMenuSelectedCallback(LifecycleListener callback){
        this.contextMenuCallback=callback;
    }
}
