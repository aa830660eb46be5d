package com.lanrevio.ninetyfour.percent.save.task

import com.lanrevio.ninetyfour.percent.save.model.Answer

/**
 * [Exception] thrown when a problem occurred during an answer joker load operation.
 */
class AnswerJokerLoadException(answer : Answer, e : Throwable) : Exception("Answer : $answer", e)
