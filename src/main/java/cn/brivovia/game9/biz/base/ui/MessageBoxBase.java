/*
 * Empty package-private class that declares no fields, constructors or methods.
 */
package cn.brivovia.game9.biz.base.ui;

class MessageBoxBase {
}
