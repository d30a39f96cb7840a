/*
 * Declares an empty class with no state or behaviour.
 */
package cn.brivovia.game9.lib.util;

class Marker
{

    Marker()
    {
    }
}
