package android.support.v4.view.a;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/**
 * Platform provider forwarding every call to v; the casts expect v to return AccessibilityNodeInfo
 * objects or null.
 */
class u_2 extends AccessibilityNodeProvider {
   private final v a;

   u_2(v bridge) {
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

   @Override
   public AccessibilityNodeInfo findFocus(int focusType) {
      // Casting null yields null, so the absence of a focused node reaches the platform.
      return (AccessibilityNodeInfo)this.a.b(focusType);
   }
}
