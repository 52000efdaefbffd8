/*
 * Holds composable lambdas for the filter UI: two button labels that run in a RowScope, and a
 * screen that renders FilterScreen with fixed sample data. Each lambda is stored once on the
 * object and forwards to a private object's render function.
 */
package filter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.theme.StringRes2

object FilterComposables {

    /**
     * Row-scoped, so it fits a RowScope content slot such as a Material button's; it draws the
     * primary-button string as white 14 sp medium text.
     */
    val whiteLabel: @Composable RowScope.() -> Unit = { with(WhiteLabel) { render() } }

    /**
     * Same styling as whiteLabel, but black text with the secondary-button string.
     */
    val blackLabel: @Composable RowScope.() -> Unit = { with(BlackLabel) { render() } }

    /**
     * Renders the whole filter screen with the sample data below and callbacks that do nothing.
     */
    private val screenLambda: @Composable () -> Unit = { FilterScreenLambda.render() }

    private object WhiteLabel {
        @Composable
        fun RowScope.render() {
            Text(
                text = stringResource(StringRes2.filter_primary_button),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }

    private object BlackLabel {
        @Composable
        fun RowScope.render() {
            Text(
                text = stringResource(StringRes2.filter_secondary_button),
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }

    private object FilterScreenLambda {
        @Composable
        fun render() {
            // Two categories, Genre and Region, each with three options; the first option, id all,
            // has its third argument set to true.
            val sampleFilterData = PvFilterData(
                listOf(
                    PvFilterCategory(
                        "genre",
                        "Genre",
                        listOf(
                            PvFilterOption("all", "ALL", true),
                            PvFilterOption("female", "Female"),
                            PvFilterOption("male", "Male"),
                        ),
                    ),
                    PvFilterCategory(
                        "region",
                        "Region",
                        listOf(
                            PvFilterOption("all", "ALL", true),
                            PvFilterOption("local", "Local"),
                            PvFilterOption("asina", "Asina"),
                        ),
                    ),
                ),
            )

            FilterScreen(
                filterData = sampleFilterData,
                onClear = {},
                onApply = {},
                onSelectionChange = { _, _ -> },
            )
        }
    }
}
