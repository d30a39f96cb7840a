package cn.brivovia.game9;

/**
 * Empty subclass; all behaviour comes from the activity package's MainActivity.
 */
public class MainActivity extends cn.brivovia.game9.activity.MainActivity {

}
