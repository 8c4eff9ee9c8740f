/*
 * Orders comparables by their own compareTo; reversing it returns the ReverseOrder singleton
 * instead of a wrapper.
 */
package comparison

object NaturalOrder : Comparator<Comparable<Any>>{
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = compareNatural(a,b)
    fun compareNatural(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)

    override fun reversed(): Comparator<Comparable<Any>> = ReverseOrder
}
