/*
 * Reacts to the fragment's message box: a second-button click on the delete-confirmation box calls
 * deleteItems with null when the title tag is null or empty, and otherwise with the tag parsed as
 * an integer. The first button does nothing.
 */
package cn.brivovia.game9.biz.packages;

import cn.brivovia.game9.biz.base.ui.MessageBoxListener;

class PkgsDialogListener implements MessageBoxListener {

    final InstalledPkgsFragment owner;

    PkgsDialogListener(InstalledPkgsFragment installedpkgsfragment) {
        owner = installedpkgsfragment;
    }

    @Override
    public void onSecondButtonClick(boolean isCheck) {
        if ("ask_delete_pkgs_msg_box_flag".equals(owner.mMessageBox.getMessageTag())) {
            if (owner.mMessageBox.getTitleTag() == null || "".equals(owner.mMessageBox.getTitleTag().toString()))
                owner.deleteItems(null);
            else
                owner.deleteItems(Integer.parseInt(owner.mMessageBox.getTitleTag()
                        .toString()));
        }
    }

    @Override
    public void onFirstButtonClick(boolean isCheck) {
    }

}
