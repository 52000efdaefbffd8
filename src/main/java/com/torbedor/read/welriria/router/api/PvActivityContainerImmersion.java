/*
 * Adds nothing, so it behaves exactly like PvActivityContainer under a separate activity class.
 */
package com.torbedor.read.welriria.router.api;

public class PvActivityContainerImmersion extends PvActivityContainer {
}
