package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.GB_PlaceholderBg
import com.example.viewmodel.MarketplaceViewModel

/**
 * The view model keeps one loading flag and one message of each kind for all screens, so every
 * screen shows them the same way. A message stays until it is tapped or its screen is left, so a
 * message never follows the user onto the next screen.
 */
@Composable
fun StatusArea(viewModel: MarketplaceViewModel, showOffline: Boolean = false) {
    val isLoading by viewModel.isLoading.collectAsState()
    val isOffline by viewModel.isOffline.collectAsState()
    val error by viewModel.errorMessage.collectAsState()
    val success by viewModel.successMessage.collectAsState()
    DisposableEffect(Unit) {
        onDispose {
            viewModel.clearError()
            viewModel.clearSuccess()
        }
    }
    if (isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
    if (showOffline && isOffline) {
        Text("Offline: showing cached data", color = MaterialTheme.colorScheme.error)
    }
    error?.let {
        Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.clickable { viewModel.clearError() })
    }
    success?.let {
        Text(it, color = MaterialTheme.colorScheme.primary, modifier = Modifier.clickable { viewModel.clearSuccess() })
    }
}

/** A plain header row; screens without a way back pass no onBack. */
@Composable
fun ScreenHeader(title: String, onBack: (() -> Unit)? = null, actions: @Composable RowScope.() -> Unit = {}) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        onBack?.let { TextButton(onClick = it) { Text("Back") } }
        Text(title, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f).padding(8.dp))
        actions()
    }
}

/** No image-loading library is used: product and store images are shown as this plain box. */
@Composable
fun ImagePlaceholder(modifier: Modifier) {
    Box(modifier.background(GB_PlaceholderBg))
}
