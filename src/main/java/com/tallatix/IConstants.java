package com.tallatix;

/**
 * Marker shared by the data-layer classes (provider helpers, sync adapter, models); it carries no
 * constants of its own.
 */
public interface IConstants {
}
