package android.support.v4.view.a;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

class r extends AccessibilityNodeProvider {
   private final s a;

   r(s bridge) {
      this.a = bridge;
   }

   @Override
   public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
      return (AccessibilityNodeInfo)this.a.a(virtualViewId);
   }

   @Override
   public List findAccessibilityNodeInfosByText(String text, int virtualViewId) {
      return this.a.a(text, virtualViewId);
   }

   @Override
   public boolean performAction(int virtualViewId, int action, Bundle arguments) {
      return this.a.a(virtualViewId, action, arguments);
   }
}
