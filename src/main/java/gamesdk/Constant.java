/*
 * Empty class; it declares no constants or members.
 */
package gamesdk;

public class Constant
{
}
