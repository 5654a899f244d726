package com.norrorel.hezhisu.commonlibrary;

/**
 * Event type that every BaseActivity receives from the default EventBus.
 */
public class BaseEvent {
}
