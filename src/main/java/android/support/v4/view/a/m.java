package android.support.v4.view.a;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards every call to j and unwraps each returned node with a() before it leaves; r reaches
 * this class only through s.
 */
class m implements s {
   final l a;
   private final j b;

   m(l outer, j delegate) {
      this.a = outer;
      this.b = delegate;
   }

   @Override
   public boolean a(int virtualViewId, int action, Bundle arguments) {
      return this.b.a(virtualViewId, action, arguments);
   }

   @Override
   public List a(String text, int virtualViewId) {
      List nodes = this.b.a(text, virtualViewId);
      ArrayList infos = new ArrayList();
      // j must return a non-null list; its elements are unwrapped in the same order.
      int count = nodes.size();

      for(int i = 0; i < count; ++i) {
         infos.add(((a)nodes.get(i)).a());
      }

      return infos;
   }

   @Override
   public Object a(int virtualViewId) {
      a node = this.b.a(virtualViewId);
      // A missing node stays null instead of being unwrapped.
      return node == null?null:node.a();
   }
}
