/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralvinia.core;

public class AnimationParser 
{
}
