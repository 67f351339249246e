/*
 * Marks pets that tick their own delegate, which the factory leaves out of PetBehaviorManager.
 */
package com.norvizo.entity;

public interface PetEntity {
    boolean isPetVisible();
    void setPetVisible(boolean visible);
    void toggleVisibility();
}
