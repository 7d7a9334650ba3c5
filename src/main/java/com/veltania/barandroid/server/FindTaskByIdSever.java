package com.veltania.barandroid.server;

/**
 * 任务明细查询结果的整理类。
 * TaskDetailServer 和 TaskDetail4BJXJPackingServer 在解析完 getTaskDByIds 后只创建它而不使用，
 * 所以这里没有成员；播种用的整理在 FindTaskById4BJXJPackingSever。
 */
public class FindTaskByIdSever {
}
