/* Stand-in for Barber's DocumentData (app.cash.barber, not served): the one interface that
 * template inputs implement. */
package app.cash.barber.models

interface DocumentData
