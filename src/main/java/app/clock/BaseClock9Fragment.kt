package app.clock

/**
 * Hilt base of Clock9Fragment; the same as Clock0Fragment's.
 */
abstract class BaseClock9Fragment : BaseClockFragment()
