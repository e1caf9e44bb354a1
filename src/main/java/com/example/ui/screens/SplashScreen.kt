/*
 * Shows the app logo and title centred on screen for 1.5 seconds, then calls onSplashFinished once
 * from a launched effect.
 */
package com.example.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.R
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(onSplashFinished: () -> Unit) {
    // Keyed on Unit so the pause runs once, not again on recomposition.
    LaunchedEffect(Unit) {
        // 1500 ms. If the screen leaves composition first, the effect is cancelled and
        // onSplashFinished is not called.
        delay(1500)
        onSplashFinished()
    }
    Column(
        Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // contentDescription is the text that accessibility services read for the logo.
        Image(painterResource(R.drawable.app_logo), contentDescription = "App logo", modifier = Modifier.size(120.dp))
        Text("Marketplace", style = MaterialTheme.typography.headlineMedium, color = MaterialTheme.colorScheme.primary)
    }
}
