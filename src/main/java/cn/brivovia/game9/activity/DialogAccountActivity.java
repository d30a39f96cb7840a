package cn.brivovia.game9.activity;

/**
 * 对话框样式的账号窗口
 * 
 */
public class DialogAccountActivity extends BaseAccountActivity {}
