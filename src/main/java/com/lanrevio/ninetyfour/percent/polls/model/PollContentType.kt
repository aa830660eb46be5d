/*
 * The two content kinds that Poll.getType picks between from its integer type.
 */
package com.lanrevio.ninetyfour.percent.polls.model

enum class PollContentType(){
    TEXT, IMAGE
}
