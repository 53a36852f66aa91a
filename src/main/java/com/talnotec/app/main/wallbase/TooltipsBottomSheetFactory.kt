package com.talnotec.app.main.wallbase

import com.talnotec.app.dialogs.version.ToolTipsBottomSheet

/**
 * Each call builds a new sheet, so no instance is ever reused.
 */
internal object TooltipsBottomSheetFactory : () -> ToolTipsBottomSheet {
    override fun invoke(): ToolTipsBottomSheet = ToolTipsBottomSheet()
}
