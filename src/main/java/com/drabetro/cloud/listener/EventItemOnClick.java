/*
 * Carries one public int position, set once by the constructor.
 */
package com.drabetro.cloud.listener;

public class EventItemOnClick
{
    public int position;

    public EventItemOnClick(int position)
    {
        this.position = position;
    }
}
