/*
 * Collects a name, email, password and role for a new account and submits them through the view
 * model's register. The role is one of two fixed values, "user" shown as Customer and "vendor"
 * shown as Vendor, and starts as "user". onNavigateToLogin serves both as the callback handed to
 * register and as the direct link back to login.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.viewmodel.MarketplaceViewModel

@Composable
fun RegisterScreen(viewModel: MarketplaceViewModel, onNavigateToLogin: () -> Unit) {
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var pass by remember { mutableStateOf("") }
    // Holds the internal role string that is sent, not the label shown to the user.
    var role by remember { mutableStateOf("user") }
    val wide = Modifier.fillMaxWidth()
    Column(Modifier.fillMaxSize().safeDrawingPadding().padding(16.dp).verticalScroll(rememberScrollState())) {
        ScreenHeader("Create account")
        StatusArea(viewModel)
        OutlinedTextField(name, { name = it }, wide, label = { Text("Full name") }, singleLine = true)
        OutlinedTextField(email, { email = it }, wide, label = { Text("Email") }, singleLine = true)
        OutlinedTextField(
            pass, { pass = it }, wide, label = { Text("Password") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation()
        )
        listOf("user" to "Customer", "vendor" to "Vendor").forEach { (value, label) ->
            // The whole row is the click target, so tapping the label selects too.
            Row(wide.selectable(role == value) { role = value }, verticalAlignment = Alignment.CenterVertically) {
                // A null onClick makes the radio button take no clicks itself; selection comes
                // only from the selectable row.
                RadioButton(role == value, null)
                Text(label)
            }
        }
        // Name and email are trimmed, so " Ann " becomes "Ann". The password is sent exactly as
        // typed.
        Button({ viewModel.register(name.trim(), email.trim(), role, pass, onNavigateToLogin) }, wide) { Text("Register") }
        TextButton(onNavigateToLogin) { Text("Login") }
    }
}
