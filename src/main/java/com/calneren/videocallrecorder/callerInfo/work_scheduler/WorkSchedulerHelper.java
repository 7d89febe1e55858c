/*
 * Empty abstract class with no members or behaviour.
 */
package com.calneren.videocallrecorder.callerInfo.work_scheduler;

public abstract class WorkSchedulerHelper {
}
