/*
 * Declares NamedTask, an interface with no members, so any class can implement it without adding
 * methods.
 */
package com.lanrevio.ninetyfour.percent.save.service

interface NamedTask {
}
