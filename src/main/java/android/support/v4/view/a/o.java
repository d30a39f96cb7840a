package android.support.v4.view.a;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Same forwarding as m but behind v, which adds focus lookup; every node returned is the result of
 * a().
 */
class o implements v {
   final n a;
   private final j b;

   o(n outer, j delegate) {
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
      int count = nodes.size();

      for(int i = 0; i < count; ++i) {
         infos.add(((a)nodes.get(i)).a());
      }

      return infos;
   }

   @Override
   public Object a(int virtualViewId) {
      a node = this.b.a(virtualViewId);
      return node == null?null:node.a();
   }

   @Override
   public Object b(int focusType) {
      // focusType is passed to j unchanged; when no focused node exists, null is returned.
      a node = this.b.b(focusType);
      return node == null?null:node.a();
   }
}
