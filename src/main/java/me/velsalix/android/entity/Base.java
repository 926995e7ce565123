package me.velsalix.android.entity;

/**
 * A server reply that carries no content.
 */
public class Base extends BaseEntity {
}
